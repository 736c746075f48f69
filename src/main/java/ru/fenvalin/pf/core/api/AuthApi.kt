package ru.fenvalin.pf.core.api

import kotlinx.coroutines.flow.Flow
import ru.fenvalin.pf.core.api.model.ConsentDocument
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.PhoneVerification
import ru.fenvalin.pf.core.api.model.PhoneVerificationEvent
import ru.fenvalin.pf.core.api.model.RefreshTokenRequest
import ru.fenvalin.pf.core.api.model.RegisterRequest
import ru.fenvalin.pf.core.api.model.RegisterResponse
import ru.fenvalin.pf.core.api.model.StartPhoneVerificationRequest
import ru.fenvalin.pf.core.api.model.TokenPair
import ru.fenvalin.pf.core.common.error.AppError

/** Вход по номеру телефона: запрос звонка и ожидание его подтверждения. */
interface AuthApi {
    /** Запросить номер для звонка; повтор с тем же [key] не создаёт второй запрос. */
    @Throws(AppError.Api::class)
    suspend fun startPhoneVerification(
        key: IdempotencyKey,
        request: StartPhoneVerificationRequest,
    ): PhoneVerification

    /** SSE-поток статуса подтверждения по [verificationToken]. */
    fun streamPhoneVerification(verificationToken: String): Flow<PhoneVerificationEvent>

    /** Создать аккаунт подтверждённого нового номера; повтор с тем же [key] не создаёт второй. */
    suspend fun register(key: IdempotencyKey, request: RegisterRequest): RegisterResponse

    /** Новая пара токенов взамен [RefreshTokenRequest.refreshToken]. */
    suspend fun refresh(request: RefreshTokenRequest): TokenPair

    /** Документ согласия [type] в текущей версии. */
    suspend fun getConsentDocument(type: ConsentType): ConsentDocument
}
