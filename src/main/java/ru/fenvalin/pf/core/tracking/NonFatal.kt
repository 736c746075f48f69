package ru.fenvalin.pf.core.tracking

/**
 * A caught failure, reported without crashing.
 *
 * @param code a [Slug] sub-classifying the failure (`"drive.session_expired"`).
 * @param severity [Severity.WARNING] by default.
 */
class NonFatal(
    val screen: Slug,
    val part: Slug,
    val cause: Throwable,
    val severity: Severity = Severity.WARNING,
    val code: Slug? = null,
) {
    /** `screen.part`, independent of the [cause]'s message. */
    val issueKey: String get() = "${screen.value}.${part.value}"
}
