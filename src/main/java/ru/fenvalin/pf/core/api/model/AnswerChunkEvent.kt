package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Кусок текста ответа под номером [index]. */
@Serializable
data class AnswerChunkEvent(val index: Int, val text: String)
