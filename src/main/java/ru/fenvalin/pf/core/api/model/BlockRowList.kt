package ru.fenvalin.pf.core.api.model

/** Tolerant list serializer for rows. */
object BlockRowList : TolerantListSerializer<BlockRow>(BlockRow.serializer())
