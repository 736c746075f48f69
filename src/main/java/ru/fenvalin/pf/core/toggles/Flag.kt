package ru.fenvalin.pf.core.toggles

/** On/off feature flags, each with its key and the client's default. */
enum class Flag(val key: String, val defaultValue: Boolean) {
    /** The AI assistant tab and its entry points. */
    ASSISTANT("assistant", true),

    /** Uploading bank statements. */
    STATEMENTS_UPLOAD("statements_upload", true),

    /** Registering a new user after the phone call. */
    AUTH_REGISTRATION("auth_registration", true),
}
