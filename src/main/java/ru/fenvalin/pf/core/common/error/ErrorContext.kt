/*
 * Three constants naming the context of an error; no behaviour is attached here.
 */
package ru.fenvalin.pf.core.common.error

enum class ErrorContext {
    REQUEST,
    GENERIC_EVENT,
    RESULT_EVENT,
}
