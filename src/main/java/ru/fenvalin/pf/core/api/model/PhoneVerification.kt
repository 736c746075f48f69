package ru.fenvalin.pf.core.api.model

import java.time.Instant
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.fenvalin.pf.core.common.time.OffsetDateTimeSerializer
import ru.fenvalin.pf.core.common.time.ResponseTiming

/**
 * Данные подтверждения номера телефона: токен верификации и номер [callbackNumber].
 *
 * `expiresAt` — момент истечения, `expiresIn` — необязательное время жизни.
 *
 * `serverTime` и `responseTiming` не входят в wire-объект ответа и не сериализуются.
 */
@Serializable
public data class PhoneVerification(
    val verificationToken: String,
    val callbackNumber: String,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val expiresAt: OffsetDateTime,
    val expiresIn: Int? = null,
    @Transient val serverTime: Instant? = null,
    @Transient val responseTiming: ResponseTiming = ResponseTiming(),
)
