package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Обновление профиля. */
@Serializable
data class ProfileUpdate(
    @Serializable(with = Theme.Serializer::class) val theme: Theme? = null,
    val timezone: String? = null,
)
