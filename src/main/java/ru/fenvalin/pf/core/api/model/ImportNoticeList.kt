package ru.fenvalin.pf.core.api.model

/** Сериализатор списка [ImportNotice] на основе [TolerantListSerializer]. */
object ImportNoticeList : TolerantListSerializer<ImportNotice>(ImportNotice.serializer())
