package ru.fenvalin.pf.mock.api

import ru.fenvalin.pf.mock.domain.Sha256

/**
 * The same bytes under the same file name give the same hash. Renaming the file changes it.
 */
data class UploadBody(val requestHash: String) {
    companion object {
        /** Хэш запроса: SHA-256 от хэша содержимого и имени файла. */
        fun of(content: ByteArray, name: String): UploadBody =
            UploadBody(Sha256.hex(Sha256.digest(Sha256.digest(content), name.encodeToByteArray())))
    }
}
