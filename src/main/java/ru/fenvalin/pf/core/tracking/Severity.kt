package ru.fenvalin.pf.core.tracking

/** The severity recorded on a [NonFatal]. */
enum class Severity {
    /**
     * Ordinals and compareTo follow this declaration order, so reordering changes comparisons.
     */
    WARNING,

    ERROR,

    FATAL,
}
