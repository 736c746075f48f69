package ru.fenvalin.pf.feature.assistant.impl.ui

import ru.fenvalin.pf.core.api.model.AnswerStatus
import ru.fenvalin.pf.core.api.model.AssistantLimit
import ru.fenvalin.pf.core.common.error.ErrorPresentation

/**
 * Screen state for the chat. A fresh state is loading with no items. All retry-ready flags start
 * true, and every nullable retryable flag starts null, which means nothing is known yet about
 * repeating that request.
 */
data class ChatUiState(
    val loading: Boolean = true,
    /** Обновление поверх уже показанных данных. */
    val refreshing: Boolean = false,
    /** Первая загрузка не удалась. */
    val loadFailed: Boolean = false,
    val items: List<ChatItem> = emptyList(),
    val hasOlder: Boolean = false,
    val loadingOlder: Boolean = false,
    val draft: String = "",
    val sending: Boolean = false,
    val limit: AssistantLimit? = null,
    /** Точно известный остаток; приоритетнее остатка из [limit]. */
    val knownRemaining: Int? = null,
    val offline: Boolean = false,
    /** Последняя отправка не удалась. */
    val sendFailed: Boolean = false,
    val event: ChatEvent? = null,
    /** Категория ошибки последнего запроса для отображения. */
    val errorPresentation: ErrorPresentation? = null,
    /** Категория ошибки, относящейся к лимиту. */
    val limitErrorPresentation: ErrorPresentation? = null,
    /** Можно ли повторить последний сбойный запрос; null — нет данных. */
    val requestRetryable: Boolean? = null,
    /** Отправка вопроса заблокирована. */
    val askBlocked: Boolean = false,
    /** Повтор отправки вопроса доступен. */
    val askRetryReady: Boolean = true,
    /** Повтор загрузки доступен. */
    val loadRetryReady: Boolean = true,
    /** Повтор загрузки лимита доступен. */
    val limitRetryReady: Boolean = true,
    /** Повтор догрузки старых ходов доступен. */
    val olderRetryReady: Boolean = true,
    /** Ответ, повтор которого заблокирован. */
    val blockedRetryAnswerId: String? = null,
    /** Готовность повтора по id ответа. */
    val retryReadyByAnswer: Map<String, Boolean> = emptyMap(),
    /** Ответ, повтор которого не удался. */
    val failedRetryAnswerId: String? = null,
    /** Категория сбоя первой загрузки. */
    val loadErrorPresentation: ErrorPresentation? = null,
    val loadRetryable: Boolean? = null,
    /** Сбой догрузки старых ходов. */
    val olderErrorPresentation: ErrorPresentation? = null,
    val olderRetryable: Boolean? = null,
    /** Категория обрыва потока ответов. */
    val streamErrorPresentation: ErrorPresentation? = null,
    val streamRetryable: Boolean? = null,
    /** Способ восстановления, см. [ChatRecovery]. */
    val recovery: ChatRecovery? = null,
    /** Требуется согласие на AI-обработку. */
    val consentRequired: Boolean = false,
) {
    /**
     * True while at least one answer in items has GENERATING status. An empty list gives false. It
     * is computed on every read from items, so it can never drift out of step with the answers.
     */
    val generating: Boolean get() = items.any { it is ChatItem.Answer && it.status == AnswerStatus.GENERATING }

    /**
     * Лимит исчерпан: известный остаток ([knownRemaining], иначе остаток из
     * [limit]) не больше нуля.
     */
    val limitExhausted: Boolean
        get() = (knownRemaining ?: limit?.remaining)?.let { it <= 0 } == true
}
