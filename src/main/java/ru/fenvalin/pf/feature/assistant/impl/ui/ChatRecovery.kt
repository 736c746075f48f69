package ru.fenvalin.pf.feature.assistant.impl.ui

/** Что восстанавливать, когда окно повтора ключа закрылось: вопрос или повтор ответа. */
enum class ChatRecoveryTarget { ASK, RETRY_ANSWER }

/** [historyChecked]: история перечитана и ответ [answerId] в ней всё ещё упал и повторяем. */
data class ChatRecovery(
    val target: ChatRecoveryTarget,
    val answerId: String? = null,
    val historyChecked: Boolean = false,
)
