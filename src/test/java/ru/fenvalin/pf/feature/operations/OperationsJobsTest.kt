/*
 * Drives the operations feed, search and detail view models and the category grouping against an
 * in-test OperationsApi fake, with no-op tracking and statements. Main is an unconfined
 * dispatcher, so each view model call runs to completion before the next assertion. The fake
 * records every list query and category change, which makes those lists the main thing the tests
 * check. The feed test pages by cursor and refuses to merge a page from another zone. It also
 * patches items in place and reloads on a category change. The search tests check which filter
 * edits send a query and what they put in it.
 */
package ru.fenvalin.pf.feature.operations

import androidx.lifecycle.SavedStateHandle
import java.time.LocalDate
import java.time.OffsetDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.api.CategoriesApi
import ru.fenvalin.pf.core.api.OperationsApi
import ru.fenvalin.pf.core.api.apiJson
import ru.fenvalin.pf.core.api.model.CategoriesList
import ru.fenvalin.pf.core.api.model.Category
import ru.fenvalin.pf.core.api.model.CategoryKind.EXPENSE
import ru.fenvalin.pf.core.api.model.CategoryKind.INCOME
import ru.fenvalin.pf.core.api.model.ChangeCategoryRequest
import ru.fenvalin.pf.core.api.model.ChangeCategoryResponse
import ru.fenvalin.pf.core.api.model.ImportResult
import ru.fenvalin.pf.core.api.model.OperationDetails
import ru.fenvalin.pf.core.api.model.OperationItem
import ru.fenvalin.pf.core.api.model.OperationKind
import ru.fenvalin.pf.core.api.model.OperationKindFilter
import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.api.model.OperationsList
import ru.fenvalin.pf.core.api.model.OperationsQuery
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.time.ReportZone
import ru.fenvalin.pf.core.toggles.StaticFlags
import ru.fenvalin.pf.core.tracking.Event
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.operations.impl.data.CategoriesRepositoryImpl
import ru.fenvalin.pf.feature.operations.impl.data.OperationsRepositoryImpl
import ru.fenvalin.pf.feature.operations.impl.ui.CategoryGrouping
import ru.fenvalin.pf.feature.operations.impl.ui.DetailViewModel
import ru.fenvalin.pf.feature.operations.impl.ui.FeedViewModel
import ru.fenvalin.pf.feature.operations.impl.ui.SearchResult
import ru.fenvalin.pf.feature.operations.impl.ui.SearchViewModel
import ru.fenvalin.pf.feature.statements.api.StatementsEvent
import ru.fenvalin.pf.feature.statements.api.StatementsRepository

/** The rules under J8–J11 that the app-level jobs don't reach: paging, search filters, grouping, no-op saves, a gone operation. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OperationsJobsTest {
    /**
     * One timestamp is shared by every item and detail and is passed to DetailViewModel as
     * occurredAt.
     */
    private val at = "2025-11-20T10:30:00+03:00"
    private val api = FakeOperationsApi()
    /**
     * One repository fills two constructor slots of the feed and search view models, so updates
     * pushed through it reach the view model under test.
     */
    private val repo = OperationsRepositoryImpl()
    /**
     * Two fixed expense categories; food matches the category of details(), so the picker starts
     * on a known entry.
     */
    private val categories = CategoriesRepositoryImpl(object : CategoriesApi {
        override suspend fun listCategories() = CategoriesList(listOf(cat("food", EXPENSE), cat("cafe", EXPENSE)))
    })
    private val tracker = object : Tracker {
        override fun track(event: Event, params: Map<String, String>) {}
        override fun setUserId(userId: String?) {}
    }
    /**
     * Emits no events and reports no pending import, so nothing but the test's own calls changes
     * the feed.
     */
    private val statements = object : StatementsRepository {
        override val events = emptyFlow<StatementsEvent>()
        override fun lastResult(uploadId: String): ImportResult? = null
        override suspend fun pendingAnalyticsImport(): Long? = null
        override suspend fun analyticsImportReady(revision: Long) {}
        override suspend fun consumeFirstImportHints() = false
    }

    /**
     * Unconfined main makes viewModelScope work run eagerly, so state can be read right after each
     * call.
     */
    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun tearDown() = Dispatchers.resetMain()

    @Test
    fun feedPagesByCursorAndReloadsOnChanges() {
        val cursor = OffsetDateTime.parse("2025-11-01T00:00:00+03:00")
        // The pages lambda reads this var on every call, so changing it changes the zone of later
        // pages.
        var secondZone = "Asia/Tokyo"
        // A query without before gets the first page: one item plus the cursor. A query with
        // before gets items a and b and no further cursor.
        api.pages = { q ->
            if (q.before == null) OperationsList(listOf(item("a")), nextBefore = cursor, timeZone = "Europe/Moscow")
            else OperationsList(listOf(item("a"), item("b")), timeZone = secondZone)
        }
        // Construction loads the first page as query 0.
        val vm = FeedViewModel(api, statements, repo, repo, StaticFlags(), tracker, ReportZone(), { 0 })
        // Query 1 comes back in Tokyo while the first page was in Moscow, so it is rejected and
        // flagged as a load-more error.
        vm.loadMore()
        // A page counted in another zone than the first isn't merged.
        assertTrue(vm.state.value.loadMoreError)
        secondZone = "Europe/Moscow"
        // The explicit retry is query 2 and carries the cursor. The page repeats a, and the merged
        // list still holds it once.
        vm.loadMore(explicit = true)
        assertEquals(listOf("a", "b"), vm.state.value.items.map { it.id })
        assertEquals(cursor, api.queries[2].before)
        // The second page gave no cursor, so there is nothing more to load.
        assertNull(vm.state.value.nextBefore)

        // A pushed record updates item b in place without sending a query.
        repo.updateRecords(listOf(details("b").copy(title = "Новое")))
        assertEquals("Новое", vm.state.value.items[1].title)
        // A category change reloads from the first page, so the list drops back to the single item
        // a.
        repo.notifyCategoryChanged()
        assertNull(api.queries.last().before)
        assertEquals(listOf("a"), vm.state.value.items.map { it.id })
    }

    @Test
    fun searchPeriodAllTimeAndAmountRules() {
        // With an empty filter nothing is searched, so no query is sent at start.
        val vm = search()
        assertTrue(api.queries.isEmpty())
        // Each of these is refused and sends nothing: a start after the end, an end in the future,
        // and a lower amount above the upper one.
        assertFalse(vm.applyPeriod(LocalDate.of(2025, 5, 2), LocalDate.of(2025, 5, 1)))
        assertFalse(vm.applyPeriod(null, LocalDate.now().plusDays(2)))
        assertFalse(vm.applyAmount(Money(50_000), Money(10_000)))
        assertTrue(api.queries.isEmpty())

        // A valid period goes out as ISO dates. The fake's default page holds one item, so the
        // total is 1.
        assertTrue(vm.applyPeriod(LocalDate.of(2025, 5, 1), LocalDate.of(2025, 5, 31)))
        assertEquals("2025-05-01" to "2025-05-31", api.queries.last().filter.let { it.from to it.to })
        assertEquals(1, (vm.state.value.result as SearchResult.Found).totalCount)
        // All-time search sets allTime and clears both dates.
        vm.searchAllTime()
        api.queries.last().let { assertTrue(it.allTime && it.filter.from == null && it.filter.to == null) }
        // A lower amount bound alone is accepted.
        assertTrue(vm.applyAmount(Money(10_000), null))
        assertEquals(Money(10_000), api.queries.last().filter.amountFrom)
    }

    @Test
    fun searchKindCategoryAndAnalyticsScope() {
        // The analytics scope fields are selection, its name, transfer mode and kind, set
        // alongside a category.
        val scoped = OperationsFilter(
            categoryId = "food", selection = "s1", selectionName = "Кафе",
            transferMode = TransferMode.WITHOUT, kind = OperationKindFilter("e2e"),
        )
        val vm = search(scoped)
        // The filter decoded from SavedStateHandle is sent unchanged as the only query.
        assertEquals(scoped, api.queries.single().filter)
        // Clearing the scope keeps only the category.
        vm.clearAnalyticsScope()
        assertEquals(OperationsFilter(categoryId = "food"), api.queries.last().filter)
        // toggleKind cycles: none, then EXPENSE, then INCOME, then none again. The third toggle
        // sends query 5 with no kind.
        vm.toggleKind()
        assertEquals(OperationKindFilter.EXPENSE, api.queries.last().filter.kind)
        vm.toggleKind()
        assertEquals(OperationKindFilter.INCOME, api.queries.last().filter.kind)
        vm.toggleKind()
        // With the category gone too the filter is empty, so no sixth query is sent and the result
        // resets to Initial.
        vm.applyCategory(null)
        // Nothing left to search for: no request, back to the start.
        assertEquals(5, api.queries.size)
        assertEquals(SearchResult.Initial, vm.state.value.result)
    }

    @Test
    fun categoryGroupingSections() {
        // The inputs cover a system category with both kinds, single-kind categories, one with
        // both kinds, a non-assignable one, and a name starting with Ё.
        val all = listOf(
            cat("sys", EXPENSE, INCOME, system = true), cat("food", EXPENSE), cat("salary", INCOME),
            cat("both", EXPENSE, INCOME), cat("locked", EXPENSE, assignable = false), cat("Ёлка", EXPENSE),
        )
        // With both kinds requested, the system category gets its own section. The both-kinds
        // category lists only under expense, and the locked one is dropped because onlyAssignable
        // is true.
        val both = CategoryGrouping.group(all, setOf(EXPENSE, INCOME), onlyAssignable = true, query = "")
        assertEquals(listOf("sys"), both.system.map { it.id })
        assertEquals(listOf("food", "both", "Ёлка"), both.expense.map { it.id })
        assertEquals(listOf("salary"), both.income.map { it.id })
        // With only INCOME requested, the both-kinds category joins income after salary, keeping
        // input order.
        assertEquals(listOf("salary", "both"), CategoryGrouping.group(all, setOf(INCOME), true, "").income.map { it.id })
        // The query " ЕЛК" matches "Ёлка" despite the leading space, the case and Е in place of Ё.
        assertEquals(listOf("Ёлка"), CategoryGrouping.group(all, setOf(EXPENSE), false, " ЕЛК").expense.map { it.id })
    }

    @Test
    fun savingTheSameCategorySendsNothing() {
        api.details = details("op1")
        // The id and occurredAt keys are what DetailViewModel reads to fetch the operation.
        val vm = DetailViewModel(SavedStateHandle(mapOf("id" to "op1", "occurredAt" to at)), api, categories, repo, tracker, { 0 })
        vm.openPicker()
        // An expense operation opens a picker offering only expense categories.
        assertEquals(setOf(EXPENSE), vm.state.value.pickerKinds)
        // Saving while the picked category equals the current one sends no change request.
        vm.save()
        assertTrue(api.changes.isEmpty())
    }

    @Test
    fun deletedOperationIsNotFound() {
        // details is null, so the fake throws NOT_FOUND 404, which the view model shows as not
        // found.
        val vm = DetailViewModel(SavedStateHandle(mapOf("id" to "gone", "occurredAt" to at)), api, categories, repo, tracker, { 0 })
        assertTrue(vm.state.value.notFound)
        assertNull(vm.state.value.operation)
    }

    /**
     * The filter goes in as apiJson-encoded text under the filter key, the form SearchViewModel
     * decodes.
     */
    private fun search(filter: OperationsFilter = OperationsFilter()) = SearchViewModel(
        SavedStateHandle(mapOf("filter" to apiJson.encodeToString(OperationsFilter.serializer(), filter))),
        api, categories, repo, repo, StaticFlags(), tracker, ReportZone(), { 0 },
    )

    private fun item(id: String) = OperationItem(
        id, OffsetDateTime.parse(at), OperationKind.EXPENSE, amount = Money(10_000),
        title = id, categoryName = "Еда", categoryIcon = "food",
    )

    private fun details(id: String) = OperationDetails(
        id, OffsetDateTime.parse(at), kind = OperationKind.EXPENSE, amount = Money(10_000), title = id,
        categoryId = "food", categoryName = "Еда", categoryIcon = "food",
    )

    /**
     * The id doubles as the name, so grouping queries match on it.
     */
    private fun cat(id: String, vararg kinds: ru.fenvalin.pf.core.api.model.CategoryKind, system: Boolean = false, assignable: Boolean = true) =
        Category(id, id, "tag", kinds.toSet(), system, assignable)

    /**
     * An inner class, so its default page can use item().
     */
    private inner class FakeOperationsApi : OperationsApi {
        val queries = mutableListOf<OperationsQuery>()
        val changes = mutableListOf<ChangeCategoryRequest>()
        var pages: (OperationsQuery) -> OperationsList = { OperationsList(listOf(item("x")), timeZone = "Europe/Moscow") }
        var details: OperationDetails? = null

        override suspend fun getOperation(id: String, occurredAt: String) =
            details?.takeIf { it.id == id } ?: throw AppError.Api("NOT_FOUND", 404)

        // A query is recorded only after pages returns, so a throwing page leaves no entry.
        override suspend fun listOperations(query: OperationsQuery) = pages(query).also { queries += query }

        // Records the request and echoes details back with the new category marked manual; details
        // must be set first.
        override suspend fun changeCategory(id: String, request: ChangeCategoryRequest): ChangeCategoryResponse {
            changes += request
            return ChangeCategoryResponse(details!!.copy(categoryId = request.categoryId, isCategoryManual = true))
        }
    }
}
