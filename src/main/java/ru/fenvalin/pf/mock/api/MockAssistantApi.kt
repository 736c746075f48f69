/*
 * Answers assistant questions from the signed-in user's ledger and keeps questions, answers and
 * daily usage in the backend's AssistantStore. ask and retry run inside idempotentResponse, so a
 * repeated key gets its first outcome back. Under the backend mutex, ask checks consent, both
 * check the limits, and both call answer. answer writes the whole reply into the answer's event
 * log at once, ending in Done, or in Error through fail. streamAnswer only replays that log, so a
 * stream opened later still sees the finished answer. Usage is counted per day in the profile's
 * zone and only for successful answers.
 */
package ru.fenvalin.pf.mock.api

import java.time.Duration
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.YearMonth
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.withLock
import ru.fenvalin.pf.core.api.AssistantApi
import ru.fenvalin.pf.core.api.model.AnalyticsParams
import ru.fenvalin.pf.core.api.model.AnswerChunkEvent
import ru.fenvalin.pf.core.api.model.AnswerDoneEvent
import ru.fenvalin.pf.core.api.model.AnswerErrorCode
import ru.fenvalin.pf.core.api.model.AnswerErrorEvent
import ru.fenvalin.pf.core.api.model.AnswerEvent
import ru.fenvalin.pf.core.api.model.AnswerSource
import ru.fenvalin.pf.core.api.model.AskRequest
import ru.fenvalin.pf.core.api.model.AskResponse
import ru.fenvalin.pf.core.api.model.AssistantLimit
import ru.fenvalin.pf.core.api.model.Chip
import ru.fenvalin.pf.core.api.model.ChipScreen
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.Message
import ru.fenvalin.pf.core.api.model.MessageRole
import ru.fenvalin.pf.core.api.model.MessagesList
import ru.fenvalin.pf.core.api.model.OperationKind
import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.api.model.RetryAnswerRequest
import ru.fenvalin.pf.core.api.model.RetryResponse
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.money.sum
import ru.fenvalin.pf.core.common.time.PeriodKey
import ru.fenvalin.pf.core.common.time.RussianDates
import ru.fenvalin.pf.mock.AssistantStore
import ru.fenvalin.pf.mock.MockBackend
import ru.fenvalin.pf.mock.MockErrorCatalog
import ru.fenvalin.pf.mock.MockErrorOperation
import ru.fenvalin.pf.mock.apiError
import ru.fenvalin.pf.mock.idempotentResponse
import ru.fenvalin.pf.mock.rateLimitedError
import ru.fenvalin.pf.mock.domain.MockCategories

/**
 * The assistant answers questions about the user's own operations from the ledger: totals of the
 * asked (or latest) month and where the money went. A question on another topic is refused and
 * counted by the off-topic policy; only answered questions use up the daily limit.
 */
class MockAssistantApi internal constructor(private val backend: MockBackend) : AssistantApi {
    override suspend fun ask(key: IdempotencyKey, request: AskRequest): AskResponse {
        // Recorded outside the idempotency wrapper, so a replayed key is recorded again as well.
        backend.uiEvidence.ask(key.value)
        return backend.idempotentResponse(key.value, request) {
            backend.simulateNetwork()
            backend.requireSession()
            backend.maybeInjectError(MockErrorOperation.ASSISTANT_ASK)
            val text = request.text.trim()
            // The length is checked after trimming, so a question of only spaces is a
            // VALIDATION_ERROR rather than an off-topic answer.
            if (text.isEmpty() || text.length > MAX_TEXT) {
                throw backend.apiError("VALIDATION_ERROR", 400, listOf(AppError.FieldError("text", "INVALID_LENGTH", "1..$MAX_TEXT characters")))
            }
            // Consent, the limit check, storing the question and writing the answer happen under
            // one lock. Two concurrent asks therefore can't both pass when only one answer is left
            // today.
            backend.mutex.withLock {
                if (backend.profile.assistantConsent?.granted != true) throw backend.apiError("CONSENT_REQUIRED", 403)
                val store = backend.assistant
                // Throws before the question is stored, so an ask refused by a limit leaves
                // nothing in the history.
                checkLimits(store)
                val question = Message(backend.newId(), MessageRole.USER, text, createdAt = backend.now())
                store.questions += question
                val answer = answer(store, question, request.transferMode ?: TransferMode.WITH)
                // answer and fail return instead of throwing, so this response is sent even when
                // the answer ended in an error event. The client learns the outcome by streaming
                // the returned id.
                AskResponse(question, answer.id, remaining(store))
            }
        }
    }

    /**
     * Works on an answer already in the store. The answer must exist and allow retry, and the
     * limits are checked again. The old answer is marked replaced, and a new one is computed for
     * the same question with the transfer mode the old answer used. Unlike ask, this path has no
     * consent check and no injected error.
     */
    override suspend fun retry(key: IdempotencyKey, request: RetryAnswerRequest): RetryResponse {
        backend.uiEvidence.retry(key.value, request.answerId)
        return backend.idempotentResponse(key.value, request) {
            backend.simulateNetwork()
            backend.requireSession()
            backend.mutex.withLock {
                val store = backend.assistant
                val previous = store.answers[request.answerId] ?: throw backend.apiError("NOT_FOUND", 404)
                if (!previous.retryAllowed) throw backend.apiError("RETRY_NOT_ALLOWED", 422)
                checkLimits(store)
                previous.replaced = true
                val question = store.questions.first { it.id == previous.questionId }
                RetryResponse(answer(store, question, previous.transferMode).id, remaining(store))
            }
        }
    }

    /**
     * Pages backward through the history: before is the id of the oldest message already shown.
     * Example with 120 messages and limit 50: no cursor gives indexes 70..119 with more=true.
     * Before the id at index 70 gives 20..69. Before the id at index 20 gives 0..19 with
     * more=false.
     */
    override suspend fun listMessages(limit: Int, before: String?): MessagesList {
        backend.simulateNetwork()
        backend.requireSession()
        if (limit !in 1..100) throw backend.apiError("VALIDATION_ERROR", 400, listOf(AppError.FieldError("limit", "OUT_OF_RANGE", "1..100")))
        return backend.mutex.withLock {
            val history = backend.assistant.history()
            // An unknown cursor id is NOT_FOUND rather than an empty page.
            val end = before?.let { id -> history.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: throw backend.apiError("NOT_FOUND", 404) } ?: history.size
            val start = maxOf(0, end - limit)
            MessagesList(history.subList(start, end), start > 0)
        }
    }

    override suspend fun getLimit(): AssistantLimit {
        backend.simulateNetwork()
        backend.requireSession()
        // The limit and the remaining count are read together under the lock, so they agree with
        // the last ask or retry.
        return backend.mutex.withLock { AssistantLimit(remaining(backend.assistant), backend.config.assistantDailyLimit, resetsAt()) }
    }

    /** A reopened stream starts with the whole answer so far, then its ending. */
    override fun streamAnswer(answerId: String): Flow<AnswerEvent> = flow {
        backend.openStream()
        backend.requireSession()
        val answer = backend.mutex.withLock { backend.assistant.answers[answerId] } ?: throw backend.apiError("NOT_FOUND", 404)
        // The first part of the answer's snapshot goes out as one Snapshot event. Then the last
        // Done or Error in the log closes the stream; an answer with no such event sends only the
        // snapshot.
        emit(AnswerEvent.Snapshot(answer.snapshot().first))
        answer.log.lastOrNull { it is AnswerEvent.Done || it is AnswerEvent.Error }?.let { emit(it) }
    }

    /**
     * The calendar day in the profile's zone. Example: 22:30 UTC in a +03:00 zone is 01:30 of the
     * next day, so usage counts against that next day.
     */
    private fun today(): LocalDate = backend.now().atZoneSameInstant(backend.profileZone()).toLocalDate()

    /**
     * Midnight at the start of tomorrow in the profile's zone, which is when today's usage key
     * stops being used.
     */
    private fun resetsAt(): OffsetDateTime = today().plusDays(1).atStartOfDay(backend.profileZone()).toOffsetDateTime()

    /**
     * The configured daily limit minus today's usage, never below zero. Example: limit 5 and 2
     * answers today gives 3.
     */
    private fun remaining(store: AssistantStore) = (backend.config.assistantDailyLimit - (store.usage[today()] ?: 0)).coerceAtLeast(0)

    /**
     * The daily limit is checked before the off-topic policy, so an exhausted day reports
     * LIMIT_EXCEEDED with resetsAt. The rate-limit seconds come from Duration.seconds, which drops
     * the fraction: 90.7 s becomes 90.
     */
    private fun checkLimits(store: AssistantStore) {
        if (remaining(store) == 0) throw backend.apiError("LIMIT_EXCEEDED", 429, resetsAt = resetsAt())
        store.offTopic.retryAt(backend.now())?.let {
            throw backend.rateLimitedError(it, Duration.between(backend.now(), it).seconds)
        }
    }

    /**
     * The answer is stored before any check, so even a failed answer can be streamed and retried.
     * The checks run in this order: no topic word gives OFF_TOPIC; no operations left after the
     * transfer filter gives CANNOT_ANSWER; a pending model-error count gives MODEL_ERROR.
     * Otherwise the answer gets its text chunks, a source, two chips and Done.
     */
    private fun answer(store: AssistantStore, question: Message, mode: TransferMode): AssistantStore.Answer {
        val now = backend.now()
        val answer = AssistantStore.Answer(backend.newId(), question.id, now, mode, store.changes)
        answer.calculatedOn = store.changes.version
        store.answers[answer.id] = answer
        val text = question.text.orEmpty().lowercase()
        // Own transfers are dropped unless the effective mode is WITH.
        val ops = backend.ledger.all.filter { mode.effective == TransferMode.WITH || it.kind != OperationKind.OWN_TRANSFER }
        // Topic words are matched as substrings of the lowercased question; "сколько я потратил"
        // passes on "сколько". This runs before the empty-ledger check, so an off-topic question
        // stays OFF_TOPIC even with no operations.
        if (TOPIC.none { it in text }) return fail(store, answer, AnswerErrorCode.OFF_TOPIC)
        if (ops.isEmpty()) return fail(store, answer, AnswerErrorCode.CANNOT_ANSWER)
        if (backend.config.assistantModelErrors > 0) {
            // MockConfig is immutable, so the counter is used up by replacing the whole config.
            // With assistantModelErrors = 2, the first two on-topic answers fail and the third
            // succeeds.
            backend.config = backend.config.copy(assistantModelErrors = backend.config.assistantModelErrors - 1)
            return fail(store, answer, AnswerErrorCode.MODEL_ERROR)
        }
        val zone = backend.profileZone()
        val months = ops.map { YearMonth.from(it.occurredAt.atZoneSameInstant(zone)) }.distinct()
        // Picks the first ledger month whose Russian name, in prepositional or nominative form,
        // occurs in the question; only the month is matched, never the year. Otherwise it takes
        // the latest month. max() can't fail here because ops is non-empty at this point.
        val month = months.firstOrNull { RussianDates.monthPrepositional(it.month).lowercase() in text || RussianDates.monthNominative(it.month).lowercase() in text }
            ?: months.max()
        val inMonth = ops.filter { YearMonth.from(it.occurredAt.atZoneSameInstant(zone)) == month }
        val expense = inMonth.filter { it.debit }
        // The first category in MockCategories.all whose lowercased name occurs in the question.
        // The category line and the chip filter use it; the totals and the top list do not.
        val category = MockCategories.all.firstOrNull { it.name.lowercase() in text }
        val title = RussianDates.monthTitle(month)
        val parts = buildList {
            if (category != null) {
                add("${category.name}: ${expense.filter { it.categoryId == category.id }.map { it.amount }.sum().format()} за $title. ")
            }
            add("Расходы за $title — ${expense.map { it.amount }.sum().format()}, доходы — ${inMonth.filter { !it.debit }.map { it.amount }.sum().format()}.")
            // Debit sums grouped by category, the three largest first. Example: food 3000, taxi
            // 1200, cafe 800, other 100 lists food, taxi and cafe. A category id missing from the
            // catalogue is shown as the raw id.
            expense.groupBy { it.categoryId }.mapValues { it.value.map { e -> e.amount }.sum() }.entries.sortedByDescending { it.value }.take(3)
                .takeIf { it.isNotEmpty() }?.let { top ->
                    add(" Больше всего: " + top.joinToString(", ") { "${MockCategories.byId(it.key)?.name ?: it.key} — ${it.value.format()}" } + ".")
                }
        }
        // Each text part becomes its own chunk event, all with the same first argument, 0.
        parts.forEach { answer.append(AnswerEvent.Chunk(AnswerChunkEvent(0, it))) }
        val key = PeriodKey.ofMonth(month)
        val range = key.toRange(zone)
        answer.append(AnswerEvent.Source(AnswerSource(now, range, mode, emptyList())))
        // to is the day before endExclusive, which is the month's last day, because the operations
        // filter treats to as inclusive.
        answer.append(AnswerEvent.ChipAdded(Chip("Операции за $title", ChipScreen.OPERATIONS,
            OperationsFilter(from = key.start().toString(), to = key.endExclusive().minusDays(1).toString(), categoryId = category?.id, transferMode = mode))))
        answer.append(AnswerEvent.ChipAdded(Chip("Аналитика за $title", ChipScreen.ANALYTICS, params = AnalyticsParams(PeriodTypeCode.MONTH, key, mode))))
        // Usage rises only here, before Done is written, so Done's remaining already counts this
        // answer. Example: limit 5 and usage 0 gives remaining 4.
        store.usage[today()] = (store.usage[today()] ?: 0) + 1
        store.offTopic.terminal(answer.id, now, charged = true)
        answer.append(AnswerEvent.Done(AnswerDoneEvent(true, remaining(store))))
        return answer
    }

    /**
     * Ends an answer with an error event and charges no usage. Only MODEL_ERROR is marked
     * retryable. The off-topic policy is told, at the answer's creation time, whether this failure
     * was off topic.
     */
    private fun fail(store: AssistantStore, answer: AssistantStore.Answer, code: AnswerErrorCode): AssistantStore.Answer {
        val presentation = MockErrorCatalog.presentation(code.code)
        store.offTopic.terminal(answer.id, answer.createdAt, isOffTopic = code == AnswerErrorCode.OFF_TOPIC)
        answer.append(AnswerEvent.Error(AnswerErrorEvent(
            code, code.code, remaining(store), retryable = code == AnswerErrorCode.MODEL_ERROR,
            userMessage = presentation.userMessage, severity = presentation.severity,
        )))
        return answer
    }

    private companion object {
        const val MAX_TEXT = 2000
        /**
         * Word stems matched by plain substring. The ё and е spellings are both listed because
         * contains compares the letters exactly.
         */
        val TOPIC = listOf(
            "трат", "расход", "доход", "деньг", "бюджет", "категор", "операц", "сколько", "зарплат", "подписк",
            "платеж", "платёж", "накоп", "эконом", "руб", "₽", "покупк", "перевод", "комисс", "кэшбэк", "баланс",
            "заработ", "получил", "потрат", "кафе", "продукт", "такси", "счёт", "счет",
        )
    }
}
