package ru.fenvalin.pf.core.api.model

/** Сериализатор списка [Tile] на основе [TolerantListSerializer]. */
internal object TileList : TolerantListSerializer<Tile>(Tile.serializer())
