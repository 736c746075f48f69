/*
 * Serves the ledger's operations. listOperations filters the ledger, sorts it newest first and
 * pages it by a time cursor, adding per-month summaries and feed state. getOperation and
 * changeCategory look an entry up by id together with its moment. Ledger reads and the category
 * write happen under the backend mutex. A category change replaces the entry with a manual copy,
 * tells the backend's change tracking and clears regularSnapshots, so data built from the old
 * category is not reused.
 */
package ru.fenvalin.pf.mock.api

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.YearMonth
import java.time.ZoneId
import kotlinx.coroutines.sync.withLock
import ru.fenvalin.pf.core.api.OperationsApi
import ru.fenvalin.pf.core.api.model.Account
import ru.fenvalin.pf.core.api.model.ChangeCategoryRequest
import ru.fenvalin.pf.core.api.model.ChangeCategoryResponse
import ru.fenvalin.pf.core.api.model.CategoryKind
import ru.fenvalin.pf.core.api.model.FeedState
import ru.fenvalin.pf.core.api.model.MonthSummary
import ru.fenvalin.pf.core.api.model.OperationDetails
import ru.fenvalin.pf.core.api.model.OperationItem
import ru.fenvalin.pf.core.api.model.OperationKind
import ru.fenvalin.pf.core.api.model.OperationKindFilter
import ru.fenvalin.pf.core.api.model.OperationsList
import ru.fenvalin.pf.core.api.model.OperationsQuery
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.money.sum
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.core.common.time.PeriodKey
import ru.fenvalin.pf.core.common.time.toApiString
import ru.fenvalin.pf.mock.MockBackend
import ru.fenvalin.pf.mock.MockErrorOperation
import ru.fenvalin.pf.mock.apiError
import ru.fenvalin.pf.mock.domain.LedgerEntry
import ru.fenvalin.pf.mock.domain.MockCategories

/** The operations of the signed-in user's ledger, newest first, and their categories. */
internal class MockOperationsApi(private val backend: MockBackend) : OperationsApi {
    override suspend fun getOperation(id: String, occurredAt: String): OperationDetails {
        backend.uiEvidence.detailRequest()
        backend.simulateNetwork()
        backend.requireSession()
        // The lookup and mapping run under the lock; the evidence is recorded after it, with the
        // moment as the server formats it.
        val details = backend.mutex.withLock { details(find(id, occurredAt)) }
        backend.uiEvidence.details(id, occurredAt, details.occurredAt.toApiString())
        return details
    }

    override suspend fun listOperations(query: OperationsQuery): OperationsList {
        backend.simulateNetwork()
        backend.requireSession()
        backend.maybeInjectError(MockErrorOperation.OPERATIONS_LIST)
        return backend.mutex.withLock {
            val zone = backend.profileZone()
            // Sorted by instant, newest first, with the id as tie-break, so operations of the same
            // moment keep a fixed order between pages.
            val all = backend.ledger.all.filter { matches(it, query, zone) }
                .sortedWith(compareByDescending<LedgerEntry> { it.occurredAt.toInstant() }.thenBy { it.id })
            // The cursor is the time of the last operation shown: the next page holds older ones.
            val rest = query.before?.let { before -> all.filter { it.occurredAt.isBefore(before) } } ?: all
            // A page never splits operations of the same moment, so the cursor skips none.
            val cut = rest.getOrNull(PAGE - 1)?.occurredAt
            // Example: with PAGE 50, the 50th item and the next two share 12:00, so the page holds
            // 52. The next cursor is 12:00, and isBefore then excludes all three, none twice. A
            // page can therefore be longer than PAGE.
            val page = if (cut == null) rest else rest.takeWhile { !it.occurredAt.isBefore(cut) }
            // How many filtered operations lie before this page; nextBefore uses it to tell
            // whether any remain after it.
            val start = all.size - rest.size
            val days = backend.ledger.coveredDays(zone)
            val now = backend.now()
            // From the start of the first covered day to the start of the last covered day's to,
            // in the profile zone; null when the ledger covers no days.
            val range = if (days.isEmpty()) null else DateRange(days.first().from.atStartOfDay(zone).toOffsetDateTime(), days.last().to.atStartOfDay(zone).toOffsetDateTime())
            OperationsList(
                items = page.map(::item),
                summary = page.groupBy { YearMonth.from(it.occurredAt.atZoneSameInstant(zone)) }.map { (month, ops) ->
                    val monthOps = all.filter { YearMonth.from(it.occurredAt.atZoneSameInstant(zone)) == month && it.kind != OperationKind.OWN_TRANSFER }
                    MonthSummary(
                        PeriodKey.ofMonth(month).value, PeriodKey.ofMonth(month).toRange(zone),
                        monthOps.filter { it.debit }.map { it.amount }.sum(), monthOps.filter { !it.debit }.map { it.amount }.sum(),
                        range?.to?.takeIf { it.isBefore(PeriodKey.ofMonth(month).toRange(zone).to) },
                    )
                },
                range = range,
                nextBefore = page.lastOrNull()?.occurredAt?.takeIf { start + page.size < all.size },
                state = FeedState(
                    stale = range == null || range.to.isBefore(now.minusDays(STALE_DAYS)),
                    lastOperationAt = all.firstOrNull()?.occurredAt,
                    lastUploadedAt = backend.ledger.uploads.values.maxOfOrNull { it.uploadedAt },
                    dataTo = range?.to,
                ),
                timeZone = zone.id,
            )
        }
    }

    override suspend fun changeCategory(id: String, request: ChangeCategoryRequest): ChangeCategoryResponse {
        backend.uiEvidence.categoryRequest()
        backend.simulateNetwork()
        backend.requireSession()
        val updated = backend.mutex.withLock {
            val entry = find(id, request.occurredAt)
            backend.uiEvidence.category(id, request.occurredAt)
            val category = MockCategories.byId(request.categoryId)
                ?: throw backend.apiError("VALIDATION_ERROR", 400, listOf(AppError.FieldError("category_id", "NOT_FOUND", "Unknown category")))
            // A debit needs an expense category and a credit needs an income category.
            val kind = if (entry.debit) CategoryKind.EXPENSE else CategoryKind.INCOME
            // Rejects a category that isn't assignable, one of the wrong kind (an income category
            // on a debit, say), and any change to an own transfer.
            if (!category.assignable || kind !in category.kinds || entry.kind == OperationKind.OWN_TRANSFER) {
                throw backend.apiError("CATEGORY_NOT_ASSIGNABLE", 422)
            }
            // The entry is replaced by a copy marked manual. The change notices follow only after
            // the replace succeeded.
            entry.copy(categoryId = category.id, manual = true).also {
                backend.ledger.replace(it)
                backend.dataChanges.categoriesChanged()
                backend.regularSnapshots.clear()
            }
        }
        // Built outside the lock from the updated copy, which the ledger now holds.
        return ChangeCategoryResponse(details(updated))
    }

    /**
     * Whether [e] passes the search: text in title or memo, the day bounds (inclusive, in the
     * profile zone; without them and without all time, the last 12 months), category, amount,
     * kind and own transfers.
     */
    private fun matches(e: LedgerEntry, query: OperationsQuery, zone: ZoneId): Boolean {
        // Without a from bound, the lower bound is windowStart unless allTime is set or a to bound
        // is given. windowStart is the first day of the month eleven months back, which gives
        // twelve calendar months. Example: on 15 June the window starts on 1 July of the previous
        // year.
        val f = query.filter
        val day = e.occurredAt.atZoneSameInstant(zone).toLocalDate()
        val windowStart = YearMonth.from(backend.now().atZoneSameInstant(zone)).minusMonths(11).atDay(1)
        // The search text is matched case-insensitively as a substring of either the title or the
        // memo.
        return (f.searchText == null || listOf(e.title, e.memo).any { it.contains(f.searchText, ignoreCase = true) }) &&
            (f.from?.let { !day.isBefore(LocalDate.parse(it)) }
                ?: (query.allTime || f.to != null || !day.isBefore(windowStart))) &&
            (f.to == null || !day.isAfter(LocalDate.parse(f.to))) &&
            (f.categoryId == null || e.categoryId == f.categoryId) &&
            (f.amountFrom == null || e.amount >= f.amountFrom) &&
            (f.amountTo == null || e.amount <= f.amountTo) &&
            (f.kind == null || f.kind == if (e.debit) OperationKindFilter.EXPENSE else OperationKindFilter.INCOME) &&
            (f.transferMode != TransferMode.WITHOUT || e.kind != OperationKind.OWN_TRANSFER)
    }

    /** The operation [id] if [occurredAt] names the same moment; else NOT_FOUND. */
    private fun find(id: String, occurredAt: String): LedgerEntry {
        // occurred_at must parse as an ISO offset date-time. isEqual compares instants, so the
        // same moment written with +03:00 or with Z finds the entry.
        val at = runCatching { OffsetDateTime.parse(occurredAt) }.getOrNull()
            ?: throw backend.apiError("VALIDATION_ERROR", 400, listOf(AppError.FieldError("occurred_at", "INVALID_FORMAT", "ISO date-time expected")))
        return backend.ledger[id]?.takeIf { it.occurredAt.isEqual(at) } ?: throw backend.apiError("NOT_FOUND", 404)
    }

    /**
     * The label shows only the last four characters of the account id.
     */
    private fun account(entry: LedgerEntry) = Account("Счёт Т-Банка", "•• " + entry.accountId.takeLast(4))

    private fun item(e: LedgerEntry): OperationItem {
        val category = MockCategories.byId(e.categoryId)
        return OperationItem(
            e.id, e.occurredAt, e.kind, amount = e.amount, currency = e.currency, title = e.title,
            categoryName = category?.name.orEmpty(), categoryIcon = category?.icon.orEmpty(), note = e.memo.ifEmpty { null },
            fromAccount = account(e).takeIf { e.debit }, toAccount = account(e).takeIf { !e.debit },
        )
    }

    private fun details(e: LedgerEntry): OperationDetails {
        val category = MockCategories.byId(e.categoryId)
        return OperationDetails(
            e.id, e.occurredAt, e.occurredAt, e.kind, amount = e.amount, currency = e.currency,
            categoryId = e.categoryId, categoryName = category?.name.orEmpty(), categoryIcon = category?.icon.orEmpty(),
            isCategoryManual = e.manual, description = e.memo.ifEmpty { e.title }, account = account(e),
        )
    }

    private companion object {
        /**
         * The minimum page length; a page runs past it only to finish a shared moment.
         */
        const val PAGE = 50
        const val STALE_DAYS = 45L
    }
}
