/*
 * Test-tag strings that ErrorMessage sets, one per severity.
 */
package ru.fenvalin.pf.core.designsystem.components

object ErrorMessageTags {
    const val ERROR = "ds.error.error"
    const val INFO = "ds.error.info"
    const val WARNING = "ds.error.warning"
}
