/*
 * Accepts dot-separated segments, each starting with a lowercase letter, and the private
 * constructor routes every instance through orNull or of.
 */
package ru.fenvalin.pf.core.tracking

/** A lowercase dotted identifier like `category.renamed`, at most [MAX_LENGTH] chars. */
@JvmInline
value class Slug private constructor(val value: String) {
    override fun toString(): String = value

    companion object {
        const val MAX_LENGTH = 40
        /**
         * "drive.session_expired" matches, while "drive..x" and "1drive" fail because every
         * segment needs a leading letter.
         */
        private val pattern = Regex("[a-z][a-z0-9_]*(\\.[a-z][a-z0-9_]*)*")

        fun orNull(value: String): Slug? =
            if (value.length <= MAX_LENGTH && pattern.matches(value)) Slug(value) else null

        fun of(value: String): Slug = requireNotNull(orNull(value)) {
            "Not a slug: ${value.length} chars"
        }
    }
}
