package ru.fenvalin.pf.feature.operations.impl.domain

/**
 * Строка выписки: подпись [label], значение [value], необязательная
 * подпись снизу [sublabel] и необязательный текст для озвучки [spoken].
 */
data class StatementRow(
    val label: String,
    val value: String,
    val sublabel: String? = null,
    val spoken: String? = null,
)
