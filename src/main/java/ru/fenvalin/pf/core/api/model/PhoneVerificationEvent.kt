package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Событие потока подтверждения номера. При [VerificationStatus.VERIFIED] существующий
 * пользователь получает токены, новый ([isNewUser]) — [registrationToken].
 */
@Serializable
data class PhoneVerificationEvent(
    val status: VerificationStatus,
    val isNewUser: Boolean? = null,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val registrationToken: String? = null,
)
