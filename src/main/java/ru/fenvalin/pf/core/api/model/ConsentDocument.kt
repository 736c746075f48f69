package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Документ согласия: тип, версия, заголовок и ссылка. */
@Serializable
data class ConsentDocument(
    val type: ConsentType,
    val version: String,
    val title: String,
    val url: String,
)
