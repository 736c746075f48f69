package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Прогресс импорта (ImportProgress). */
@Serializable
public data class ImportProgress(
    val stage: ImportStage,
    val percent: Int,
)
