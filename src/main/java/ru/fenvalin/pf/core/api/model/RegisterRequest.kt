package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Регистрация нового пользователя по токену из подтверждённого звонка. */
@Serializable
data class RegisterRequest(
    val registrationToken: String,
    val pdConsentVersion: String,
)
