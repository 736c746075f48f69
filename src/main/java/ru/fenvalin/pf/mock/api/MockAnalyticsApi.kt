/*
 * Mock version of the analytics API, backed by a shared MockBackend. Every public method simulates
 * network lag and checks the session. It then validates its arguments and reads or changes backend
 * state while holding backend.mutex. getAnalytics uses counters in backend.config to fake pending
 * and recalculating responses, builds blocks with AnalyticsComposer, and can add unknown and
 * locked blocks. Dismissing or restoring a regular payment updates backend.dismissedPayments and
 * backend.calculation together. Config flags can replace the response time zone with an
 * unsupported zone id.
 */
package ru.fenvalin.pf.mock.api

import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.jsonObject
import ru.fenvalin.pf.core.api.AnalyticsApi
import ru.fenvalin.pf.core.api.apiJson
import ru.fenvalin.pf.core.api.model.Analytics
import ru.fenvalin.pf.core.api.model.AnalyticsBlockUpdate
import ru.fenvalin.pf.core.api.model.AnalyticsChartPage
import ru.fenvalin.pf.core.api.model.AnalyticsPeriodsList
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockLock
import ru.fenvalin.pf.core.api.model.BlockStatus
import ru.fenvalin.pf.core.api.model.BlockType
import ru.fenvalin.pf.core.api.model.ChartData
import ru.fenvalin.pf.core.api.model.ChartPageInfo
import ru.fenvalin.pf.core.api.model.Coverage
import ru.fenvalin.pf.core.api.model.InsightCardData
import ru.fenvalin.pf.core.api.model.LockReason
import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.time.PeriodKey
import ru.fenvalin.pf.core.common.time.PeriodType
import ru.fenvalin.pf.mock.MockBackend
import ru.fenvalin.pf.mock.MockErrorOperation
import ru.fenvalin.pf.mock.apiError
import ru.fenvalin.pf.mock.domain.AnalyticsComposer
import ru.fenvalin.pf.mock.domain.MockChartPages

/** Fake analytics/calculation service with configurable lag and state.  */
internal class MockAnalyticsApi(private val backend: MockBackend) :
  AnalyticsApi {

  /**
   * Creates and resolves monthly chart page cursors against the same backend. getAnalytics uses it
   * for page info, and getMonthlyChartPage uses it to decode cursors.
   */
  private val chartPages = MockChartPages(backend)

  override suspend fun getAnalytics(
    period: PeriodTypeCode?,
    date: String?,
    transferMode: TransferMode?,
    supports: String?,
    exp: String?,
  ): Analytics {
    // Wraps the date without validating it; its format is checked further down, after the session
    // check.
    val date = date?.let(::PeriodKey)
    // The supports string is parsed before network lag and the session check, so a malformed value
    // fails with a supports field error even without a session.
    val supportedBlocks = try {
      AnalyticsComposer.parseSupports(supports)
    } catch (error: IllegalArgumentException) {
      throw backend.apiError(
        "VALIDATION_ERROR",
        400,
        listOf(
          AppError.FieldError(
            "supports",
            "INVALID_FORMAT",
            "supports must contain type@positive_int32",
          ),
        ),
      )
    }
    backend.simulateNetwork()
    backend.requireSession()
    // Explicit UNKNOWN codes are rejected, while null values fall back to defaults further down.
    if (period == PeriodTypeCode.UNKNOWN ||
      transferMode == TransferMode.UNKNOWN
    ) {
      throw backend.apiError("VALIDATION_ERROR", 400)
    }
    val validDate = date == null || PeriodKey.isValid(date.value)
    if (!validDate) {
      throw backend.apiError(
        "VALIDATION_ERROR", 400,
        if (period?.isRolling == true) {
          listOf(
            AppError.FieldError(
              "date", "INVALID_FORMAT",
              "date must match the singleton period",
            ),
          )
        } else {
          emptyList()
        },
      )
    }
    val selectedPeriod = period ?: PeriodTypeCode.MONTH
    // Rolling periods and ALL_TIME accept exactly one date, equal to their own code; calendar
    // periods give null here.
    val singleton = selectedPeriod.takeIf {
      it.isRolling ||
        it == PeriodTypeCode.ALL_TIME
    }?.code
    // With a singleton, the date must equal its code exactly; without one, the date must be a
    // calendar key. For example, ALL_TIME with a month key is a mismatch and returns 400.
    val singletonMismatch = date != null &&
      if (singleton != null) {
        date.value != singleton
      } else {
        !date.isCalendar()
      }
    if (singletonMismatch) {
      throw backend.apiError(
        "VALIDATION_ERROR", 400,
        listOf(
          AppError.FieldError(
            "date", "INVALID_FORMAT",
            "date must match the singleton period",
          ),
        ),
      )
    }
    // MONTH needs a month key, QUARTER rejects only year keys, and other calendar periods accept
    // any calendar key. For example, QUARTER with a year key fails here.
    val coarserThanPeriod = date != null &&
      singleton == null && when (selectedPeriod) {
      PeriodTypeCode.MONTH ->
        date.type != PeriodType.MONTH
      PeriodTypeCode.QUARTER ->
        date.type == PeriodType.YEAR
      else -> false
    }
    if (coarserThanPeriod) {
      throw backend.apiError(
        "VALIDATION_ERROR",
        400,
        listOf(
          AppError.FieldError(
            "date",
            "INVALID_FORMAT",
            "date must be exact or finer than period",
          ),
        ),
      )
    }
    // The counter is read and decremented under the mutex, so concurrent calls each use up at most
    // one pending response.
    val pendingRecalculation = backend.mutex.withLock {
      if (backend.config.analyticsPendingResponses > 0) {
        backend.config = backend.config.copy(
          analyticsPendingResponses = backend.config
            .analyticsPendingResponses - 1,
        )
        true
      } else {
        false
      }
    }
    if (pendingRecalculation) {
      // A pending response carries no data and the current calculation state marked recalculating;
      // nothing is composed.
      return Analytics(
        hasData = false,
        calculation = backend.calculation.state().copy(recalculating = true),
      )
    }

    return backend.mutex.withLock {
      // A pending calculation runs only when it is not deferred and no faked recalculating
      // responses remain.
      if (backend.calculation.pending &&
        !backend.deferAnalyticsCalculation &&
        backend.config.analyticsRecalculatingResponses == 0
      ) {
        backend.calculation.calculateNow()
      }
      // Receives the raw period, which may be null, rather than selectedPeriod; the transfer mode
      // defaults to WITH.
      val incompleteSnapshot = backend.analytics.analytics(
        period,
        date,
        transferMode ?: TransferMode.WITH,
      )
      // Data with calcVersion 0 triggers a calculation, so the version passed below is that of a
      // finished run.
      if (incompleteSnapshot.hasData &&
        backend.calculation.state().calcVersion == 0
      ) {
        backend.calculation.calculateNow()
      }
      val snapshot = backend.regularSnapshots.forRead(
        incompleteSnapshot,
        backend.profile.userId,
        backend.calculation.state().calcVersion,
      )
      val experiments = AnalyticsComposer.parseExperiments(exp)
      val response = AnalyticsComposer.compose(
        snapshot,
        supportedBlocks,
        experiments,
        backend.config.failingBlocks,
        currency = backend.currency(),
        chartPage = incompleteSnapshot.historyChart
          ?.let { chartPages.info(transferMode ?: TransferMode.WITH, it) }
          ?: ChartPageInfo("empty"),
      )
      // The value is read before the decrement, and any positive value marks this response. With
      // 2, this call is recalculating and 1 is stored; the next call is too and stores 0; the
      // third is normal.
      val remainingRecalculation = backend.config
        .analyticsRecalculatingResponses
      if (remainingRecalculation > 0) {
        backend.config = backend.config.copy(
          analyticsRecalculatingResponses = remainingRecalculation - 1,
        )
      }
      val baseState = backend.calculation.state()
      val calculation = if (remainingRecalculation > 0) {
        baseState.copy(recalculating = true)
      } else {
        baseState
      }
      // Sets state.recalculating to the calculation flag so both agree; the time zone is replaced
      // only when one is present.
      val compatible = response.copy(
        state = response.state?.copy(recalculating = calculation.recalculating),
        timeZone = response.timeZone?.let {
          if (backend.config.unsupportedResponseTimeZone) {
            "Area/Future_City"
          } else {
            it
          }
        },
        calculation = calculation,
      )
      // Only responses with data get the extra blocks.
      if (backend.config.unknownCodes && compatible.hasData) {
        compatible.withUnknownCodes()
      } else {
        compatible
      }
    }
  }

  /**
   * Adds an UNKNOWN-type block and a locked insight card with an UNKNOWN lock reason right after
   * the "tiles" block. If "tiles" is missing, indexOfFirst gives -1, the anchor becomes 0, and
   * both blocks go first.
   */
  private fun Analytics.withUnknownCodes(): Analytics {
    val unknown = Block(
      id = "e2e_unknown",
      type = BlockType.UNKNOWN,
      v = 1,
      altText = "Карта расходов по районам — обновите приложение, чтобы её увидеть",
    )
    val locked = Block.of(
      BlockType.INSIGHT_CARD,
      InsightCardData.serializer(),
      InsightCardData("lock", "Сравнение банков"),
    ).copy(
      id = "e2e_locked",
      status = BlockStatus.LOCKED,
      lock = BlockLock(
        LockReason.UNKNOWN,
        "Откроется, когда подключите второй банк",
      ),
    )
    // This mutable copy hides the receiver's blocks property; the receiver keeps its own list.
    val blocks = blocks.toMutableList()
    val anchor = (blocks.indexOfFirst { it.id == "tiles" } + 1)
      .coerceAtLeast(0)
    blocks.addAll(anchor, listOf(unknown, locked))
    return copy(blocks = blocks)
  }

  override suspend fun listPeriods(
    period: PeriodTypeCode?,
  ): AnalyticsPeriodsList {
    backend.simulateNetwork()
    backend.requireSession()
    if (period == PeriodTypeCode.UNKNOWN) {
      throw backend.apiError("VALIDATION_ERROR", 400)
    }
    // A null period defaults to MONTH, and the time zone is null when no periods exist.
    return backend.mutex.withLock {
      val result = backend.analytics.periods(
        period
          ?: PeriodTypeCode.MONTH,
      )
      val zone = if (backend.config.unsupportedResponseTimeZone) {
        "Area/Future_City"
      } else {
        backend.profileZone().id
      }
      result.copy(
        timeZone = if (result.periods.isEmpty()) null else zone,
      )
    }
  }

  override suspend fun dismissRegularPayment(
    id: String,
    date: String,
    transferMode: TransferMode,
  ): AnalyticsBlockUpdate {
    // Built before validation; the checks below reject anything that is not a valid calendar month
    // key.
    val date = PeriodKey(date)
    // Runs before lag and the session check, so it also happens for requests that fail later.
    backend.uiEvidence.dismiss()
    backend.simulateNetwork()
    backend.requireSession()
    if (
      !date.isCalendar() ||
      date.type != PeriodType.MONTH ||
      !PeriodKey.isValid(date.value)
    ) {
      invalidField("date")
    }
    if (transferMode == TransferMode.UNKNOWN) invalidField("transfer_mode")
    // This check runs before the injected error, so bad ids fail first. It runs again below
    // because the mutex is released in between.
    backend.mutex.withLock { requirePayment(id) }
    // An error injected here comes before any change. The second call, after the lock, runs once
    // the dismissal is stored, so any error it throws leaves the state changed.
    backend.maybeInjectError(MockErrorOperation.ANALYTICS_DISMISS)
    val result = backend.mutex.withLock {
      requirePayment(id)
      val snapshot = backend.analytics.analytics(
        PeriodTypeCode.MONTH,
        date,
        transferMode,
      )
      // When there is no data, an id that is already dismissed gets 422, and any other id gets 400
      // out of range.
      if (!snapshot.hasData || snapshot.period?.coverage ==
        Coverage.NO_DATA
      ) {
        if (id in backend.dismissedPayments) {
          throw backend.apiError("ANALYTICS_CONTEXT_UNAVAILABLE", 422)
        }
        throw backend.apiError(
          "VALIDATION_ERROR",
          400,
          listOf(
            AppError.FieldError(
              "date",
              "OUT_OF_RANGE",
              "Period unavailable",
            ),
          ),
        )
      }
      // The result is passed positionally to AnalyticsBlockUpdate as its fourth argument.
      val target = backend.calculation.dismiss(id)
      backend.dismissedPayments += id
      // Built again after the dismissal so the regular_payments block reflects it; no supports
      // filter is given here.
      val composed = AnalyticsComposer.compose(
        backend.analytics.analytics(
          PeriodTypeCode.MONTH,
          date,
          transferMode,
        ),
        currency = backend.currency(),
      )
      // Assumes the composed response always has params and a time zone; a null value throws here.
      AnalyticsBlockUpdate(
        params = composed.params!!,
        currency = composed.currency,
        timeZone =
          if (backend.config.unsupportedResponseTimeZone) {
            "Area/Future_City"
          } else {
            composed.timeZone!!
          },
        target,
        blocks = composed.blocks.filter {
          it.id == "regular_payments"
        },
      )
    }
    backend.maybeInjectError(
      MockErrorOperation.ANALYTICS_DISMISS,
      appliedAfterUnknown = true,
    )
    return result
  }

  override suspend fun getMonthlyChartPage(
    cursor: String,
  ): AnalyticsChartPage {
    backend.simulateNetwork()
    backend.requireSession()
    return backend.mutex.withLock {
      // The cursor gives the transfer mode and start index of the page.
      val resolved = chartPages.resolve(cursor)
      val page = backend.analytics.historyPage(
        mode = resolved.mode,
        startIndex = resolved.index,
      )
      // The month of the page's last point selects the snapshot; null or empty points throw here.
      val snapshot = backend.analytics.analytics(
        PeriodTypeCode.MONTH,
        PeriodKey(page.chart.points!!.last().month),
        resolved.mode,
      ).copy(historyChart = page)
      val composed = AnalyticsComposer.compose(
        snapshot,
        currency = backend.currency(),
        chartPage = chartPages.info(resolved.mode, page),
      )
      // single throws unless exactly one monthly_chart block is present.
      val original = composed.blocks.single { it.id == "monthly_chart" }
      // The selected period's summary and notes are dropped from the block's data; the page's
      // points and page info stay.
      val block = original.copy(
        data = apiJson.encodeToJsonElement(
          ChartData.serializer(),
          original.decode(ChartData.serializer())!!
            .copy(summary = null, notes = emptyList()),
        ).jsonObject,
      )
      AnalyticsChartPage(
        block,
        if (backend.config.unsupportedResponseTimeZone) {
          "Area/Future_City"
        } else {
          backend.profileZone().id
        },
      )
    }
  }

  /**
   * Returns Nothing, so callers can use it as a statement that always throws.
   */
  private fun invalidField(field: String): Nothing = throw backend.apiError(
    "VALIDATION_ERROR",
    400,
    listOf(
      AppError.FieldError(
        field,
        "INVALID_FORMAT",
        "Invalid selection",
      ),
    ),
  )

  /**
   * Validation and the change take two separate lock sections, so the state can change between
   * them. A dismissed id passes requirePayment through dismissedPayments.
   */
  override suspend fun restoreRegularPayment(id: String) {
    backend.simulateNetwork()
    backend.requireSession()
    backend.mutex.withLock { requirePayment(id) }
    backend.mutex.withLock {
      backend.dismissedPayments -= id
      backend.calculation.restore(id)
    }
  }

  /**
   * Checks the format first, then existence. A dismissed id counts as existing even when analytics
   * no longer finds a regular payment named "s_regular_<id>".
   */
  private fun requirePayment(id: String) {
    if (!PAYMENT_ID.matches(id)) {
      throw backend.apiError(
        "VALIDATION_ERROR",
        400,
        listOf(AppError.FieldError("id", "INVALID_FORMAT", "must be a lowercase UUID")),
      )
    }
    if (id !in backend.dismissedPayments &&
      backend.analytics.regularPaymentName(
        expectedSubscriptionId = "s_regular_$id",
      ) == null
    ) {
      throw backend.apiError("NOT_FOUND", 404)
    }
  }

  private companion object {
    /**
     * Matches only lowercase hyphenated UUIDs; an uppercase hex digit fails with INVALID_FORMAT.
     */
    val PAYMENT_ID = Regex(
      "^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$",
    )
  }
}
