package ru.fenvalin.pf.feature.operations.impl.ui

import java.time.OffsetDateTime
import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.FeedState
import ru.fenvalin.pf.core.api.model.MonthSummary
import ru.fenvalin.pf.core.api.model.OperationDetails
import ru.fenvalin.pf.core.api.model.OperationItem
import ru.fenvalin.pf.core.common.error.ErrorPresentation

/** The feed as [FeedViewModel] builds it: loaded pages, their cursor and the request states. */
data class FeedUiState(
    val uploadHintVisible: Boolean = false,
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val loadingMore: Boolean = false,
    val fullScreenError: Boolean = false,
    val loadMoreError: Boolean = false,
    val items: List<OperationItem> = emptyList(),
    val summary: List<MonthSummary> = emptyList(),
    val feedState: FeedState? = null,
    val nextBefore: OffsetDateTime? = null,
    val sourceZone: ZoneId? = null,
    val sourceZoneUnsupported: Boolean = false,
    val errorPresentation: ErrorPresentation? = null,
    val requestRetryable: Boolean? = null,
    val listRetryReady: Boolean = true,
    val loadMoreRetryReady: Boolean = true,
)

/** The feed row of an operation whose details changed elsewhere. */
internal fun OperationDetails.toItem(): OperationItem = OperationItem(
    id = id,
    occurredAt = occurredAt,
    kind = kind,
    status = status,
    amount = amount,
    currency = currency,
    title = title,
    categoryName = categoryName,
    categoryIcon = categoryIcon,
    fromAccount = fromAccount,
    toAccount = toAccount,
)
