/*
 * Validates strings into a wrapper through two factories: orNull returns null on rejection, while
 * of throws instead.
 */
package ru.fenvalin.pf.core.tracking

/** A value matching `[a-z0-9_.-]+`, at most [MAX_LENGTH] chars. */
@JvmInline
value class CrashValue private constructor(val value: String) {
    override fun toString(): String = value

    companion object {
        const val MAX_LENGTH = 31
        private val pattern = Regex("[a-z0-9_.-]+")

        fun orNull(value: String): CrashValue? =
            if (value.length <= MAX_LENGTH && pattern.matches(value)) CrashValue(value) else null

        /**
         * requireNotNull throws IllegalArgumentException, and its message reports only the length,
         * never the rejected text.
         */
        fun of(value: String): CrashValue = requireNotNull(orNull(value)) {
            "Not a crash value: ${value.length} chars"
        }
    }
}
