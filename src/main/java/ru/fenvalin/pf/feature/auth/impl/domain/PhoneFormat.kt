package ru.fenvalin.pf.feature.auth.impl.domain

/**
 * Presentation rules for the RU `+7` phone mask. The editable value is only the ten national
 * digits; a leading `7` or `8` in the input is stripped. Cursor mapping is clamped so the caret
 * always lands on a digit position.
 */
object PhoneFormat {
    private const val LENGTH = 10

    /** A masked edit: the clipped [digits] and the new caret offsets within [digits]. */
    data class Edit(val digits: String, val start: Int, val end: Int)

    /** Strips the 7 / 8 prefix and clips [raw] to ten national digits, keeping the caret. */
    fun edit(raw: String, selectionStart: Int, selectionEnd: Int): Edit {
        val all = raw.filter { it.isDigit() }
        /**
         * Only the first digit is checked. For "8912…" the 8 is dropped, while "912…" keeps all
         * its digits.
         */
        val dropped = if (all.startsWith("7") || all.startsWith("8")) 1 else 0
        val digits = all.drop(dropped).take(LENGTH)
        /**
         * Counts the digits before the caret, minus the dropped prefix. For raw "+7 912" with the
         * caret at 6, that is 4 digits minus 1 = 3.
         */
        fun map(offset: Int): Int =
            (raw.take(offset.coerceIn(0, raw.length)).count { it.isDigit() } - dropped)
                .coerceIn(0, digits.length)
        return Edit(digits, map(selectionStart), map(selectionEnd))
    }

    /** Digits only, with the caret at the end of [raw]. */
    fun digits(raw: String): String = edit(raw, raw.length, raw.length).digits

    /** Shown mask `+7 XXX XXX-XX-XX`; the only non-digit characters are the literal separators. */
    fun display(digits: String): String =
        if (digits.isEmpty()) {
            ""
        } else {
            // Example: "9123456789" becomes "+7 912 345-67-89". Partial input gets only the
            // separators reached so far, e.g. "912" becomes "+7 912".
            buildString {
                append("+7")
                digits.forEachIndexed { index, char ->
                    when (index) {
                        0 -> append(' ')
                        3 -> append(' ')
                        6,
                        8 -> append('-')
                    }
                    append(char)
                }
            }
        }

    /** Digit index -> display index; clamped to the end for an index past the last digit. */
    fun digitToDisplay(digits: String, offset: Int): Int {
        if (digits.isEmpty()) return 0
        val mask = display(digits)
        // An offset at or past the digit count puts the caret after the last mask character.
        if (offset >= digits.length) return mask.length
        var seen = 0
        mask.forEachIndexed { index, char ->
            if (index >= 2 && char.isDigit()) {
                if (seen == offset) return index
                seen++
            }
        }
        return mask.length
    }

    /** Display index -> digit index; the `+7` prefix maps to 0. */
    fun displayToDigit(digits: String, offset: Int): Int =
        display(digits).let { shown ->
            shown.take(offset.coerceIn(0, shown.length)).drop(2).count { it.isDigit() }
        }

    /** `+7XXXXXXXXXX`, derived from [digits] alone. */
    fun toE164(digits: String): String = "+7$digits"

    /**
     * Exact length only. Input from edit() is clipped to ten digits, so this means all ten are
     * entered.
     */
    fun isComplete(digits: String): Boolean = digits.length == LENGTH
}
