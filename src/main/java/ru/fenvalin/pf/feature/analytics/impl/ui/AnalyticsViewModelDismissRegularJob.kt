/*
 * Dismisses a regular payment on the server for one analytics context and folds the confirmed
 * result into the view model's snapshots and screen state. The whole job runs under the shared
 * mutex and checks repeatedly that the view model's request owner is still the one it was built
 * with, dropping its work otherwise. A confirmed response is validated and applied, clears the
 * id's unknown-failure and context tracking, and starts a quiet reload. A failure is sorted into
 * an unknown or a definite outcome, which decides whether the id stays tracked and whether the
 * selection falls back to the month period with a fresh load.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.fenvalin.pf.core.api.RequestOwner
import ru.fenvalin.pf.core.api.model.AnalyticsIntegrity
import ru.fenvalin.pf.core.api.model.AnalyticsParams
import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.tracking.Events

internal class AnalyticsViewModelDismissRegularJob(val model: AnalyticsViewModel, val owner: RequestOwner, val id: String, val mutex: Mutex, val context: AnalyticsParams, val gate: RequestRetryGate) {
    suspend fun run() {
        try {
            mutex.withLock {
                // A job whose owner was replaced does nothing, and the finally block then skips
                // its cleanup too.
                if (model.requestOwner != owner) return@withLock
                model.invalidateAnalyticsRead(true)
                // Kept so the error path can tell whether another load began while this request
                // was in flight.
                val generation = model.loadGeneration
                var answered = false
                try {
                    val confirmed = try {
                        // inFlightOwner is cleared on both success and failure, but only if no
                        // other job has taken it in the meantime.
                        model.inFlightOwner = owner
                        model.api.dismissRegularPayment(id, context.date.value, context.transferMode)
                    } catch (throwable: Throwable) {
                        if (model.inFlightOwner == owner) model.inFlightOwner = null
                        throw throwable
                    }
                    if (model.inFlightOwner == owner) model.inFlightOwner = null
                    if (model.requestOwner != owner) return@withLock
                    // Past this point the server has answered, so any error, even an integrity
                    // failure, counts as an unknown outcome.
                    answered = true
                    AnalyticsIntegrity.requireValid(confirmed)
                    // A response for a different context than the one sent is treated as a server
                    // error with status 500.
                    if (confirmed.params != context) throw AppError.Server(500)
                    val accepted = model.snapshots.apply(confirmed)
                    model.snapshots.resolved(id)
                    model.unknownMutationFailures.remove(id)
                    model.mutationContexts.remove(id)
                    model.tracker.track(Events.ANALYTICS_REGULAR_DISMISSED)
                    // Visible data is replaced only when the screen still shows this context and
                    // the snapshot store accepted the update.
                    if (model._state.value.data?.params == context && accepted != null) {
                        model.exposed.removeAll(confirmed.blocks.mapNotNull { it.id }.toSet())
                        model._state.update { it.copy(data = accepted, snackbar = "Убрали из регулярных платежей", response = it.response + 1, recalculating = true) }
                    }
                    model.reloadChangedData(showLoading = false)
                } catch (error: AppError) {
                    if (model.requestOwner != owner) return@withLock
                    gate.record(error)
                    val contextUnavailable = error.rawCode == "ANALYTICS_CONTEXT_UNAVAILABLE" && error.requestRetryable == false
                    val snapshotStale = error is AppError.Api && error.httpStatus == 400 && error.rawCode == "VALIDATION_ERROR" && error.details.any { it.field == "date" && it.code == "OUT_OF_RANGE" }
                    // After a received update or a transport/server failure the change may already be applied
                    val unknownOutcome = answered || when (error) { is AppError.Offline, is AppError.Server, is AppError.Unknown -> true; is AppError.Api -> error.httpStatus >= 500; else -> false }
                    // A definite rejection clears the id's tracking. If the id already had an
                    // unknown failure, it stays tracked unless the context is unavailable or the
                    // date is out of range.
                    if (!unknownOutcome && (id !in model.unknownMutationFailures || contextUnavailable || snapshotStale)) {
                        model.snapshots.resolved(id)
                        model.unknownMutationFailures.remove(id)
                        model.mutationContexts.remove(id)
                    }
                    if (unknownOutcome) {
                        model.unknownMutationFailures.add(id)
                        // If this mutation interrupted a read of the same generation, period, date
                        // and transfer mode are restored from the displayed params, and the period
                        // context is reset when the period type changed.
                        if (generation == model.loadGeneration && model.readInterruptedByMutation) {
                            model.readInterruptedByMutation = false
                            model._state.value.data?.params?.let {
                                val changedType = model.period != it.period
                                model.period = it.period
                                model.date = it.date
                                model.transferMode = model.allowedMode(it.transferMode)
                                if (changedType) model.resetPeriodsContext()
                            }
                        }
                    }
                    // Recalculation is marked paused when the outcome is unknown, or when a
                    // recalculation of the same generation was already running.
                    model._state.update {
                        it.copy(
                            snackbar = if (error is AppError.Offline) "Не получилось убрать" else "Не получилось убрать. Попробуйте ещё раз",
                            errorPresentation = error.presentation,
                            recalculationPaused = it.recalculationPaused || unknownOutcome || (generation == model.loadGeneration && it.recalculating),
                            recalculating = it.recalculating || unknownOutcome,
                        )
                    }
                    if (contextUnavailable || snapshotStale) {
                        // With an unavailable or out-of-range context, the selection falls back to
                        // the month period with no date, the restriction is cleared and a full
                        // load starts.
                        model.period = PeriodTypeCode.MONTH; model.date = null; model.selectedDates.remove(PeriodTypeCode.MONTH)
                        model._state.update {
                            it.copy(
                                snackbar = if (contextUnavailable) error.presentation.textOrFallback("Изменение сохранено, но данные для этого периода недоступны. Обновите аналитику") else "Период больше недоступен. Изменение не сохранено",
                            )
                        }
                        model.clearRestriction(true)
                        model.startLoad(true, true)
                    } else if (generation == model.loadGeneration && model.readInterruptedByMutation && !unknownOutcome) model.startLoad(true, true, true)
                }
            }
        } finally { if (model.requestOwner == owner) { model.pendingRegularMutations.remove(id); model.updateUnknownMutationNotice() } }
    }
}
