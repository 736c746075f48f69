package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.runtime.Immutable

/**
 * Одна точка столбчатой диаграммы: ключ, подпись, подпись для TalkBack,
 * значение (`null` — данных нет), отображаемый текст, признак неполного
 * периода с долей заполнения, примечание и возможность выбора.
 */
@Immutable
public data class BarPoint(
    val key: String,
    val label: String,
    val spokenLabel: String,
    val value: Float?,
    val display: String,
    val partial: Boolean = false,
    val partialFill: Float = 0.5f,
    val note: String? = null,
    val selectable: Boolean = false,
)
