package ru.fenvalin.pf.core.api

import kotlinx.coroutines.flow.Flow
import ru.fenvalin.pf.core.api.model.AnswerEvent
import ru.fenvalin.pf.core.api.model.AskRequest
import ru.fenvalin.pf.core.api.model.AskResponse
import ru.fenvalin.pf.core.api.model.AssistantLimit
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.MessagesList
import ru.fenvalin.pf.core.api.model.RetryAnswerRequest
import ru.fenvalin.pf.core.api.model.RetryResponse
import ru.fenvalin.pf.core.common.error.AppError

/** Чат с ассистентом: вопросы, повторы ответов, история и дневной лимит. */
interface AssistantApi {
    /** Задать вопрос; ответ затем читается из [streamAnswer]. */
    @Throws(AppError.Api::class)
    suspend fun ask(key: IdempotencyKey, request: AskRequest): AskResponse

    /** Повторить неудавшийся ответ. */
    @Throws(AppError.Api::class)
    suspend fun retry(key: IdempotencyKey, request: RetryAnswerRequest): RetryResponse

    /** Повторить неудавшийся ответ [answerId]. */
    @Throws(AppError.Api::class)
    suspend fun retry(key: IdempotencyKey, answerId: String): RetryResponse =
        retry(key, RetryAnswerRequest(answerId))

    /** Страница истории: до [limit] сообщений старше [before] (без него — самые новые). */
    @Throws(AppError.Api::class)
    suspend fun listMessages(limit: Int, before: String? = null): MessagesList

    @Throws(AppError.Api::class)
    suspend fun getLimit(): AssistantLimit

    /** SSE-поток ответа [answerId]. */
    fun streamAnswer(answerId: String): Flow<AnswerEvent>
}
