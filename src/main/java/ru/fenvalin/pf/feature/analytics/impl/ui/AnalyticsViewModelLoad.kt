/*
 * Loads analytics for a requested period code, optional period key and transfer mode, and writes
 * the result into the AnalyticsViewModel state. After each suspension point the code compares its
 * generation with loadGeneration, so a newer load makes this one stop without touching state. Each
 * response is checked with AnalyticsIntegrity and must match the request; a mismatch is raised as
 * a server error. While a pending import has no data yet, or a snapshot is still recalculating,
 * the code waits 3 seconds and calls startLoad again, up to 10 polls for each case. An AppError
 * becomes either a failed period change or a general error, depending on whether data is already
 * shown.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import ru.fenvalin.pf.core.api.model.AnalyticsIntegrity
import ru.fenvalin.pf.core.api.model.AnalyticsParams
import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.PeriodKey
import ru.fenvalin.pf.core.common.time.PeriodType

internal suspend fun AnalyticsViewModel.loadAnalytics(
    quiet: Boolean,
    generation: Long,
    requested: Triple<PeriodTypeCode, PeriodKey?, TransferMode>,
    updateLimit: Boolean,
    preservePeriodChangeFailure: Boolean,
) {
    try {
        if (!quiet) {
            // loading is true only when nothing is shown yet, so a refresh keeps the current data
            // on screen.
            _state.update {
                it.copy(
                    loading = it.data == null,
                    offline = false,
                    errorPresentation = null,
                    requestRetryable = null,
                )
            }
        }
        _state.update { it.copy(recalculationPaused = false) }
        val importRevision = statements.pendingAnalyticsImport()
        if (generation != loadGeneration) return
        // The poll counter restarts when the import revision changes, so each new import gets its
        // full 10 polls.
        if (importRevision != importPollRevision) {
            importPollRevision = importRevision
            importPolls = 0
        }
        // The value is read once, so shownExperiments later records the set that was sent with
        // this request even if the field changes during the call.
        val experiments = this.experiments
        val loaded = api.getAnalytics(
            requested.first,
            requested.second?.value,
            requested.third,
            AnalyticsViewModel.supports,
            experiments,
        )
        if (generation != loadGeneration) return
        AnalyticsIntegrity.requireValid(loaded)
        // A calendar key is rebuilt from its start for the requested period type, so it compares
        // in the same form as loaded.params. If the code maps to no PeriodType, the key is kept as
        // it is.
        val requestedParams = requested.second?.let {
            AnalyticsParams(
                requested.first,
                if (it.isCalendar()) {
                    PeriodType.fromCode(requested.first.code)?.let { type ->
                        PeriodKey.of(type, it.start())
                    } ?: it
                } else {
                    it
                },
                requested.third,
            )
        }
        // A response that has data for a different period, mode or key is treated as server error
        // 500 and handled in the catch block below.
        if (
            loaded.hasData &&
            (loaded.params!!.period != requested.first ||
                loaded.params!!.transferMode != requested.third ||
                requestedParams?.let { it != loaded.params } == true)
        ) {
            throw AppError.Server(500)
        }
        val recalculating = snapshots.isWaiting(loaded)
        if (!recalculating && loaded.hasData) chartPages.validate(loaded)
        // The pending import has not produced data yet: poll again until the limit is reached.
        if (importRevision != null && !loaded.hasData) {
            // For example, the tenth empty response raises importPolls to 10. That sets exhausted,
            // so loading becomes false, preparationTimedOut becomes true and no further poll is
            // scheduled.
            importPolls = importPolls + 1
            val exhausted = importPolls >= 10
            _state.update {
                it.copy(
                    loading = !exhausted,
                    offline = false,
                    data = null,
                    errorPresentation = null,
                    requestRetryable = null,
                    preparationTimedOut = exhausted,
                )
            }
            if (!exhausted) {
                delay(3_000)
                if (generation != loadGeneration) return
                startLoad(
                    quiet = true,
                    updateLimit = updateLimit,
                    preservePeriodChangeFailure = preservePeriodChangeFailure,
                )
            }
            return
        }
        // The import is marked ready only after real data has arrived and the snapshot is no
        // longer recalculating.
        if (importRevision != null && !recalculating) {
            statements.analyticsImportReady(importRevision)
        }
        if (generation != loadGeneration) return
        importPolls = 0
        if (!preservePeriodChangeFailure) clearPeriodChangeFailure()
        // The server's params become the current selection, and switching to another period resets
        // the periods context.
        loaded.params?.let {
            val periodChanged = period != it.period
            period = it.period
            date = it.date
            selectedDates[it.period] = it.date
            transferMode = allowedMode(it.transferMode)
            if (periodChanged) resetPeriodsContext()
        }
        // Counts consecutive recalculating responses; any final response resets the count to 0.
        recalculationPolls = if (recalculating) recalculationPolls + 1 else 0
        val recalculationExhausted = recalculating && recalculationPolls >= 10
        val visible = snapshots.display(loaded, requestedParams)
        // Charts are refreshed only for a final response or a changed visible snapshot, so
        // repeated identical polls leave the charts alone.
        if (!recalculating || visible != state.value.data) {
            if (visible == null) chartPages.clear() else chartPages.accept(visible)
            chartFailure = null
            chartRetryGate.clearOriginalRefusal()
            updateChartState()
        }
        val newResponse = !recalculating || visible != state.value.data
        if (newResponse) {
            exposed.clear()
            shownExperiments = experiments
        }
        _state.update {
            it.copy(
                loading = visible == null && !recalculationExhausted && !snapshots.freezesUnknownReads,
                offline = false,
                sourceZoneUnsupported = false,
                data = visible,
                response = it.response + if (newResponse) 1 else 0,
                errorPresentation = null,
                requestRetryable = null,
                preparationTimedOut = visible == null && recalculationExhausted,
                recalculationPaused = recalculationExhausted || snapshots.freezesUnknownReads,
                recalculating = recalculating,
            )
        }
        updateUnknownMutationNotice()
        // The categories hint is shown only with final data, only when no other hint is showing,
        // and only if consumeFirstImportHints returns true.
        if (!recalculating && loaded.hasData && state.value.hint == null && statements.consumeFirstImportHints()) {
            if (generation != loadGeneration) return
            _state.update { it.copy(hint = AnalyticsHint.CATEGORIES) }
        }
        if (generation != loadGeneration) return

        // The limit is refreshed only when the caller asked for it and the assistant block is
        // enabled.
        if (updateLimit && state.value.blocks.assistant) {
            refreshLimit()
        }

        // Snapshot is still being recalculated: poll again until the limit is reached.
        if (recalculating && !recalculationExhausted && !snapshots.freezesUnknownReads) {
            delay(3_000)
            if (generation != loadGeneration) return
            startLoad(
                quiet = true,
                updateLimit = updateLimit,
                preservePeriodChangeFailure = preservePeriodChangeFailure,
            )
        }
    } catch (exception: AppError) {
        // Errors from an outdated load are dropped.
        if (generation != loadGeneration) return
        importPolls = 0
        retryGate.record(exception)
        val currentData = state.value.data
        // On failure, the selection goes back to the params of the data still on screen.
        if (currentData != null) {
            currentData.params?.let {
                val periodChanged = period != it.period
                period = it.period
                date = it.date
                transferMode = allowedMode(it.transferMode)
                if (periodChanged) resetPeriodsContext()
            }
        }
        if (requested != Triple(period, date, transferMode)) retryGate.clear()
        // For example, month A is shown and a request for month B fails. The selection reverts to
        // A, so requested differs from it. The error then goes to periodChangeErrorPresentation
        // and no snackbar is shown.
        val failedPeriodChange = state.value.data != null &&
            requested != Triple(period, date, transferMode)
        if (failedPeriodChange) {
            failedPeriodRequest = requested
            periodChangeRetryGate.record(exception)
        } else if (!preservePeriodChangeFailure) {
            clearPeriodChangeFailure()
        }
        _state.update {
            it.copy(
                loading = false,
                offline = it.data == null,
                sourceZoneUnsupported =
                    it.sourceZoneUnsupported ||
                        exception.rawCode == "LOCAL_TIME_ZONE_UNSUPPORTED",
                snackbar = when {
                    failedPeriodChange -> null
                    // A quiet failure, or a failure with nothing on screen, keeps the current
                    // snackbar.
                    quiet || it.data == null -> it.snackbar
                    exception is AppError.Offline -> "Прежний период сохранён"
                    else -> "Не получилось обновить. Попробуйте ещё раз"
                },
                errorPresentation =
                    if (!failedPeriodChange && (exception !is AppError.Offline || it.data != null)) {
                        exception.presentation
                    } else {
                        null
                    },
                requestRetryable = exception.requestRetryable,
                periodChangeErrorPresentation =
                    when {
                        failedPeriodChange -> exception.presentation
                        preservePeriodChangeFailure -> it.periodChangeErrorPresentation
                        else -> null
                    },
                recalculationPaused = it.recalculating,
            )
        }
    }
}
