/*
 * Holds fixed codes and user-facing Russian texts for values the app does not recognize yet, kept
 * together in one internal object.
 */
package ru.fenvalin.pf.mock

import ru.fenvalin.pf.core.api.model.OperationKindFilter

/**
 * Mock-коды и тексты значений, которых приложение ещё не знает.
 */
internal object MockCodes {
    /**
     * This is a val rather than a const because Kotlin allows const only for primitives and
     * String, not for an OperationKindFilter instance.
     */
    val EXPENSE_UNKNOWN = OperationKindFilter("expense_e2e")

    const val NOTICE_UNKNOWN = "e2e_notice"

    const val FEATURE_UNKNOWN = "e2e_feature"

    const val FEATURE_UNKNOWN_NAME = "Новая метрика"

    const val BLOCK_UNKNOWN_TEXT =
        "Карта расходов по районам — обновите приложение, чтобы её увидеть"

    const val FEATURE_UNKNOWN_TEXT = "Новая метрика — нужно 6 полных месяцев"

    const val LOCK_UNKNOWN_TEXT = "Откроется, когда подключите второй банк"

    const val NOTICE_UNKNOWN_TEXT =
        "Часть операций пришла из нового источника — проверьте категории"
}
