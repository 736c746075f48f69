package ru.fenvalin.pf.core.api.model

/**
 * Сериализатор списка [InsightItem] на основе [TolerantListSerializer].
 */
object InsightItemList : TolerantListSerializer<InsightItem>(InsightItem.serializer())
