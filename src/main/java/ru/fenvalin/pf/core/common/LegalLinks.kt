package ru.fenvalin.pf.core.common

/**
 * Public legal document URLs.
 */
object LegalLinks {
    /**
     * These compile-time constants are inlined at use sites, so changing them means rebuilding
     * those callers.
     */
    const val PRIVACY = "https://legal.example/privacy"
    const val TERMS = "https://legal.example/terms"
}
