package ru.fenvalin.pf.core.api.model

import java.time.OffsetDateTime

import kotlinx.serialization.Serializable

import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer

/** Профиль пользователя. */
@Serializable
data class Profile(
    val userId: String,
    val phone: String,
    @Serializable(with = Theme.Serializer::class) val theme: Theme,
    val timezone: String,
    // Может отсутствовать в ответе — по умолчанию пустой список
    @Serializable(with = ConsentList::class) val consents: List<Consent> = emptyList(),
    @Serializable(with = OffsetDateTimeSerializer::class) val createdAt: OffsetDateTime,
) {
    /** Согласие ассистента или null, если его нет. */
    val assistantConsent: Consent? get() = consents.firstOrNull { it.type == ConsentType.ASSISTANT }

    /** Копия профиля, где согласие того же типа заменено переданным. */
    fun withConsent(consent: Consent) =
        copy(consents = consents.filterNot { it.type == consent.type } + consent)
}
