package ru.fenvalin.pf.feature.assistant.api

import kotlinx.serialization.Serializable

/** Маршруты помощника. */
object AssistantRoutes {
    /** Чат; [transferMode] — код режима переводов из аналитики, null — по умолчанию. */
    @Serializable
    data class Chat(val transferMode: String? = null)

    /** Согласие на передачу данных помощнику; результат уходит по ключу "assistant.consent". */
    @Serializable
    data object Consent
}
