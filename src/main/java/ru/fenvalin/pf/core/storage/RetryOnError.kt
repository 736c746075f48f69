package ru.fenvalin.pf.core.storage

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

// Retries every failure except cancellation, waiting one second before each retry.
internal suspend fun retryOnError(collector: FlowCollector<Pair<String?, String>>, cause: Throwable, attempt: Long) =
    (cause !is CancellationException).also { if (it) delay(1_000) }
