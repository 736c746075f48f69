package ru.fenvalin.pf.feature.applock.impl.data

import java.security.GeneralSecurityException

/**
 * Криптоядро хранилища passcode.
 */
internal interface PasscodeCrypto {
    /** MAC от [data] ключом хранилища. */
    fun mac(data: ByteArray): ByteArray

    /** Запечатывает [plain] в конверт. */
    fun seal(plain: ByteArray): ByteArray

    /** Вскрывает [sealed] или бросает [GeneralSecurityException]. */
    @Throws(GeneralSecurityException::class)
    fun open(sealed: ByteArray): ByteArray

    /** Истина, если запись отмечена как закоммиченная. */
    fun isCommitted(): Boolean

    /** Отмечает запись как закоммиченную. */
    fun markCommitted()

    /** Сбрасывает состояние хранилища. */
    fun reset()
}
