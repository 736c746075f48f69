package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Итог ответа: [charged] — списан ли лимит; [remainingLimit] — остаток лимита.
 */
@Serializable
data class AnswerDoneEvent(val charged: Boolean, val remainingLimit: Int)
