package ru.fenvalin.pf.core.tracking

/**
 * Vendor-neutral crash-context slot: a named dimension attached to every
 * report until overwritten. A real type (not a string-keyed map), so every
 * fixed dimension is reviewable at its single definition site and the wire
 * names cannot drift between call sites.
 */
@JvmInline
value class CrashKey private constructor(val name: String) {
    companion object {
        /** Key for the live remote-config template version. */
        val RC_VERSION: CrashKey = CrashKey("rc_version")

        /** Prefix of experiment keys. */
        private const val EXPERIMENT_PREFIX = "exp_"

        /** Longest allowed key name. */
        const val MAX_NAME_LENGTH = 31
        const val MAX_EXPERIMENT_NAME_LENGTH = MAX_NAME_LENGTH - EXPERIMENT_PREFIX.length

        /**
         * Key for the experiment [name]: the prefixed name with dots replaced
         * by underscores. Throws if [name] is longer than
         * [MAX_EXPERIMENT_NAME_LENGTH].
         */
        fun experiment(name: String): CrashKey {
            val key = EXPERIMENT_PREFIX + name.replace('.', '_')
            require(name.length <= MAX_EXPERIMENT_NAME_LENGTH) {
                "Experiment name too long for a crash key: $name"
            }
            return CrashKey(key)
        }
    }
}
