package ru.fenvalin.pf.core.common.availability

/**
 * This build's own identity (name, build number, platform), rendered as a header value
 * like `android/0.9.0+36`, and a check against a platform minimum version.
 *
 * [isBelow] answers `false` when the minimum is missing or either version is unreadable.
 */
data class ClientVersion(
    val name: String,
    val build: Int,
    val platform: String = PLATFORM,
) {
    val header: String get() = "$platform/$name+$build"

    fun isBelow(minimum: String?): Boolean {
        val min = minimum?.let(::parse) ?: return false
        // If this build's own name is unreadable, the answer is false, so it never reports itself
        // as below the minimum.
        return compareParts(parse(name) ?: return false, min) < 0
    }

    companion object {
        const val PLATFORM = "android"

        /**
         * `M.m.p`: exactly three non-empty, all-digit parts, no leading zeros.
         * Anything else is null.
         */
        fun parse(version: String): List<Long>? {
            val parts = version.trim().split('.')
            if (parts.size != 3) return null
            return parts.map { part ->
                if (part.isEmpty() || !part.all(Char::isDigit) || (part.length > 1 && part[0] == '0')) {
                    return null
                }
                // A digit run too long for Long gives null instead of overflowing.
                part.toLongOrNull() ?: return null
            }
        }

        /**
         * Both lists always have three parts, so zip drops none. The first differing part decides:
         * 1.10.0 versus 1.9.5 compares 10 with 9, so the first is greater.
         */
        private fun compareParts(a: List<Long>, b: List<Long>): Int =
            a.zip(b).map { (x, y) -> x.compareTo(y) }.firstOrNull { it != 0 } ?: 0
    }
}
