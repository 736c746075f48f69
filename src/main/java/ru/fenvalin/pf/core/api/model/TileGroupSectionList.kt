package ru.fenvalin.pf.core.api.model

/** Сериализатор списка [TileGroupSection] на основе [TolerantListSerializer]. */
internal object TileGroupSectionList : TolerantListSerializer<TileGroupSection>(TileGroupSection.serializer())
