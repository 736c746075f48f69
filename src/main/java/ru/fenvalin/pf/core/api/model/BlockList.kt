package ru.fenvalin.pf.core.api.model

/**
 * Сериализатор списка [Block] на основе [TolerantListSerializer].
 */
object BlockList : TolerantListSerializer<Block>(Block.serializer())
