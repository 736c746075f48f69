package ru.fenvalin.pf.core.api.model

/**
 * Element-wise tolerant serializer for `List<Consent>`. See [TolerantListSerializer].
 */
internal object ConsentList : TolerantListSerializer<Consent>(Consent.serializer())
