/*
 * Turns chart page indexes into opaque cursor tokens tied to a revision id, and resolves those
 * tokens back. The revision id stays the same while the profile, its zone, local date, data-change
 * version and ledger entries are unchanged. Any change yields a new id, so resolve rejects older
 * tokens.
 */
package ru.fenvalin.pf.mock.domain

import ru.fenvalin.pf.core.api.model.ChartPageInfo
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.mock.MockBackend
import ru.fenvalin.pf.mock.apiError

class MockChartPages(private val backend: MockBackend) {
    data class Cursor(val owner: String, val mode: TransferMode, val revision: String, val index: Int)

    private val revisions = mutableMapOf<TransferMode, Pair<String, String>>()
    private val cursors = mutableMapOf<String, Cursor>()

    private fun revision(mode: TransferMode): String {
        /**
         * The fingerprint is the string form of these values, with ledger entries sorted by id so
         * their order does not matter. Only the latest fingerprint per mode is kept.
         */
        val fingerprint = listOf(
            backend.profile.userId,
            backend.profileZone().id,
            backend.now().atZoneSameInstant(backend.profileZone()).toLocalDate(),
            backend.dataChanges.version,
            backend.ledger.all.sortedBy { it.id },
        ).toString()
        revisions[mode]?.takeIf { it.first == fingerprint }?.let { return it.second }
        val fresh = backend.newId()
        revisions[mode] = fingerprint to fresh
        return fresh
    }

    fun info(mode: TransferMode, page: HistoryChartPage): ChartPageInfo {
        val revision = revision(mode)
        return ChartPageInfo(
            revision,
            page.previous?.let { token(mode, revision, it) },
            page.next?.let { token(mode, revision, it) },
        )
    }

    private fun token(mode: TransferMode, revision: String, index: Int): String {
        val candidate = Cursor(backend.profile.userId, mode, revision, index)
        // An equal cursor maps back to the token already issued for it, found by scanning every
        // stored entry.
        return cursors.entries.firstOrNull { it.value == candidate }?.key ?: backend.newId().also { cursors[it] = candidate }
    }

    @Throws(AppError.Api::class)
    fun resolve(token: String): Cursor {
        if (token.isEmpty()) invalid("REQUIRED")
        if (token.length > 2048) invalid("INVALID_FORMAT")
        // Unknown tokens and tokens issued for another user both fail as INVALID_FORMAT.
        val cursor = cursors[token]?.takeIf { it.owner == backend.profile.userId } ?: invalid("INVALID_FORMAT")
        if (cursor.revision != revision(cursor.mode)) invalid("OUT_OF_RANGE")
        return cursor
    }

    @Throws(AppError.Api::class)
    private fun invalid(code: String): Nothing = throw backend.apiError(
        "VALIDATION_ERROR", 400, listOf(AppError.FieldError("cursor", code, "Invalid chart cursor")),
    )
}
