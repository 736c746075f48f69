package ru.fenvalin.pf.core.storage

// Hook invoked after a retried read; does nothing by default.
internal var afterRetryRead: suspend () -> Unit = {}
