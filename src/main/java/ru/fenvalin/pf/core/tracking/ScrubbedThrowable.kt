package ru.fenvalin.pf.core.tracking

/**
 * A stand-in for a [Throwable] that keeps only the original's class name, an optional code,
 * its stack trace and its cause chain (up to [MAX_CAUSES] deep). The original's message is dropped.
 */
class ScrubbedThrowable private constructor(
    /** The original's fully-qualified class name. */
    val type: String,
    code: String?,
    cause: ScrubbedThrowable?,
) : Exception(
    /* The message carries only the type and, when present, the code. */
    if (code == null) type else "$type [$code]",
    cause,
) {
    companion object {
        const val MAX_CAUSES = 5

        /**
         * An already scrubbed throwable is returned unwrapped, and the code applies only to the
         * top level.
         */
        fun of(original: Throwable, code: String? = null): ScrubbedThrowable =
            original as? ScrubbedThrowable ?: convert(original, code, 0)

        private fun convert(original: Throwable, code: String?, depth: Int): ScrubbedThrowable {
            // Stop at a self-referencing cause or once the chain is deep enough.
            val cause = original.cause?.takeIf { it !== original && depth < MAX_CAUSES }
            val name = original.javaClass.name
            return ScrubbedThrowable(name, code, cause?.let { convert(it, null, depth + 1) }).also {
                // The original's frames replace those captured when this instance was constructed.
                it.stackTrace = original.stackTrace
            }
        }
    }
}
