/*
 * Maps a VoiceState to the Russian title and description shown to the user, choosing the title by
 * phase and, for ERROR, by failure kind.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

internal object VoiceTexts {

    fun title(state: VoiceState): String = when (state.phase) {
        VoicePhase.IDLE -> ""
        VoicePhase.PREPARING -> "Подготавливаем микрофон…"
        VoicePhase.LISTENING -> "Говорите, я слушаю"
        VoicePhase.RECOGNIZING -> "Распознаём речь…"
        // A null failure or any other failure falls to the generic message.
        VoicePhase.ERROR -> when (state.failure) {
            VoiceFailure.PERMISSION -> "Нужен доступ к микрофону"
            VoiceFailure.NO_SPEECH -> "Не удалось расслышать речь"
            VoiceFailure.UNAVAILABLE -> "Распознавание речи недоступно"
            else -> "Не получилось распознать речь"
        }
    }

    /**
     * active is checked first, so failure matters only for inactive states, and IDLE gets the
     * generic retry text.
     */
    fun description(state: VoiceState): String = when {
        state.active -> "Текст появится в черновике. Отправьте его после проверки."
        state.failure == VoiceFailure.PERMISSION ->
            "Черновик сохранён. Разрешите доступ к микрофону в настройках приложения или введите текст."
        else -> "Черновик сохранён. Можно попробовать ещё раз или ввести текст."
    }
}
