/*
 * Serializable holder for an access token, a refresh token and a user id string.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class RegisterResponse(
    val accessToken: String,
    val refreshToken: String,
    val userId: String,
)
