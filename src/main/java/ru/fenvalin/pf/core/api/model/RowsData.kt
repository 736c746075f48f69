package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** `data` блока `rows`. */
@Serializable
data class RowsData(
    @Serializable(with = BlockRowList::class) val rows: List<BlockRow>,
)
