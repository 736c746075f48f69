package ru.fenvalin.pf.feature.auth.impl.ui

import androidx.compose.ui.text.input.TextFieldValue
import ru.fenvalin.pf.core.api.model.ConsentDocument
import ru.fenvalin.pf.core.common.error.ErrorPresentation

/**
 * UiState рамки телефона: сырой ввод ([TextFieldValue] — состояние поля с курсором и
 * композицией), чекбоксы (18+ и согласие на ПД), карточка обязательного документа
 * и сообщения об ошибках.
 */
data class PhoneUiState(
    val input: TextFieldValue = TextFieldValue(""),
    val ageConfirmed: Boolean = false,
    /** Чекбокс «Согласие на обработку ПД». */
    val pdConsentAccepted: Boolean = false,
    val document: ConsentDocument? = null,
    val documentBusy: Boolean = false,
    val documentError: String? = null,
    val documentErrorPresentation: ErrorPresentation? = null,
    val documentRetryText: String? = null,
    val documentRefreshRequired: Boolean = false,
    val documentRefreshReady: Boolean = true,
    val newIntentRequired: Boolean = false,
    val restartAvailable: Boolean = false,
    val error: String? = null,
    val busy: Boolean = false,
    val notice: String? = null,
    val errorPresentation: ErrorPresentation? = null,
    val requestRetryable: Boolean? = null,
    val retryReady: Boolean = true,
    val replayUnavailable: Boolean = false,
) {
    /** Сырые цифры ввода. */
    val digits: String get() = input.text
}
