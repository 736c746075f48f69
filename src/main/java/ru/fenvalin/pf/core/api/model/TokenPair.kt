package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Токены сессии. */
@Serializable
data class TokenPair(
    val accessToken: String,
    val refreshToken: String,
)
