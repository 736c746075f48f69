package ru.fenvalin.pf.core.api.model

/** Сериализатор списка [RankedItem] на основе [TolerantListSerializer]. */
object RankedItemList : TolerantListSerializer<RankedItem>(RankedItem.serializer())
