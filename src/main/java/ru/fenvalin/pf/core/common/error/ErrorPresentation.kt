/*
 * Describes how the UI shows an error through a message, a severity and a connection-failure flag.
 * textOrFallback picks the text, and isSafeUserMessage checks legacy text.
 */
package ru.fenvalin.pf.core.common.error

data class ErrorPresentation(
    val userMessage: UserMessage = UserMessage.Absent,
    val severity: ErrorSeverity = ErrorSeverity.ERROR,
    val connectionFailure: Boolean = false,
) {
    fun textOrFallback(fallback: String, legacySafeText: String? = null): String = when (userMessage) {
        is UserMessage.Safe -> userMessage.text
        // With no message, legacy text is used only if it passes isSafeUserMessage; otherwise the
        // fallback is returned.
        UserMessage.Absent -> legacySafeText?.takeIf { isSafeUserMessage(it) } ?: fallback
        UserMessage.Invalid -> fallback
    }
}

/**
 * Accepts well-formed UTF-16 text of at most 1000 code points that contains
 * at least one non-whitespace character.
 */
fun isSafeUserMessage(value: String): Boolean {
    var count = 0
    var hasText = false
    var index = 0
    while (index < value.length) {
        val char = value[index]
        index++
        val codePoint = if (char.isHighSurrogate()) {
            if (index >= value.length || !value[index].isLowSurrogate()) return false
            val low = value[index]
            index++
            Character.toCodePoint(char, low)
        } else if (char.isLowSurrogate()) {
            // A lone surrogate, either low first or high without a following low, makes the text
            // malformed.
            return false
        } else {
            char.code
        }
        // Counts code points, so a surrogate pair counts once, and the 1001st one rejects the
        // text.
        count++
        if (count > 1_000) return false
        if (!codePoint.isSafeUserMessageWhitespace()) {
            hasText = true
        }
    }
    // Whitespace-only text fails: for example, two spaces give count 2 but hasText false.
    return count > 0 && hasText
}

private fun Int.isSafeUserMessageWhitespace(): Boolean =
    this in 0x0009..0x000D ||
        this == 0x0020 ||
        this == 0x0085 ||
        this == 0x00A0 ||
        this == 0x1680 ||
        this in 0x2000..0x200A ||
        this == 0x2028 ||
        this == 0x2029 ||
        this == 0x202F ||
        this == 0x205F ||
        this == 0x3000
