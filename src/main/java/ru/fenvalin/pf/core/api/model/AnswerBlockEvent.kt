package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Типизированный блок ответа под номером [index]. */
@Serializable
data class AnswerBlockEvent(val index: Int, val block: Block)
