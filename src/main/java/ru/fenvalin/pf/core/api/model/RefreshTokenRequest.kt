/*
 * Serializable wrapper around a single refresh token string.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization encodes this with one field, refreshToken.
 */
@Serializable
data class RefreshTokenRequest(val refreshToken: String)
