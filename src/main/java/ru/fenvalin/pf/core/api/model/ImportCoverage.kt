package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Покрытие данными после импорта: месяцы, данные за которые неполные. */
@Serializable
data class ImportCoverage(
    val incompleteMonths: List<IncompleteMonth> = emptyList(),
)
