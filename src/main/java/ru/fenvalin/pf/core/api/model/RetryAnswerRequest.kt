package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Повтор неудавшегося ответа [answerId]. */
@Serializable
data class RetryAnswerRequest(val answerId: String)
