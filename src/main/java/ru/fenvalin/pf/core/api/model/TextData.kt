package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Текстовые данные. */
@Serializable
data class TextData(val text: String)
