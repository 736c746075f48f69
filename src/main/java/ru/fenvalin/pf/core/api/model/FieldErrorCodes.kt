/*
 * Compile-time string constants for field errors, each equal to its own name.
 */
package ru.fenvalin.pf.core.api.model

object FieldErrorCodes {
    const val REQUIRED = "REQUIRED"
    const val OUT_OF_RANGE = "OUT_OF_RANGE"
    const val INVALID_FORMAT = "INVALID_FORMAT"
}
