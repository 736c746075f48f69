package ru.fenvalin.pf.core.api.model

/** Если retryable не задан, повторять можно только при MODEL_ERROR. */
internal fun answerRetryable(code: AnswerErrorCode?, retryable: Boolean?): Boolean =
    retryable ?: (code == AnswerErrorCode.MODEL_ERROR)
