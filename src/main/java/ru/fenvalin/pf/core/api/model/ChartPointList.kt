package ru.fenvalin.pf.core.api.model

/** Tolerant list serializer of [ChartPoint]. */
object ChartPointList : TolerantListSerializer<ChartPoint>(ChartPoint.serializer())
