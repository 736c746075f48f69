/*
 * Takes statement files, turns parsed OFX statements into ledger entries, and answers the upload,
 * progress, listing, deletion, unread-line and import-config calls. upload reads the whole file
 * and passes the bytes and name to idempotentResponse together with the idempotency key; the size
 * and session checks run inside that block. startUpload and deleteUpload change backend.ledger
 * under backend.mutex, and the listing and read calls also take it. After each change both report
 * to dataChanges and clear regularSnapshots. streamProgress answers with fixed stages for an
 * upload whose result is already stored.
 */
package ru.fenvalin.pf.mock.api

import java.time.LocalDate
import java.time.OffsetDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.fenvalin.pf.core.api.ImportEvent
import ru.fenvalin.pf.core.api.StatementsApi
import ru.fenvalin.pf.core.api.UploadFile
import ru.fenvalin.pf.core.api.model.Account
import ru.fenvalin.pf.core.api.model.IdempotencyKey
import ru.fenvalin.pf.core.api.model.ImportAccount
import ru.fenvalin.pf.core.api.model.ImportConfig
import ru.fenvalin.pf.core.api.model.ImportCoverage
import ru.fenvalin.pf.core.api.model.ImportNotice
import ru.fenvalin.pf.core.api.model.ImportNoticeCode
import ru.fenvalin.pf.core.api.model.ImportProgress
import ru.fenvalin.pf.core.api.model.ImportResult
import ru.fenvalin.pf.core.api.model.ImportStage
import ru.fenvalin.pf.core.api.model.ImportTotals
import ru.fenvalin.pf.core.api.model.ImportTotalsScope
import ru.fenvalin.pf.core.api.model.OperationKind
import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.api.model.StatementsList
import ru.fenvalin.pf.core.api.model.StatementsSummary
import ru.fenvalin.pf.core.api.model.SystemCategories
import ru.fenvalin.pf.core.api.model.UnreadLinesList
import ru.fenvalin.pf.core.api.model.UploadAccepted
import ru.fenvalin.pf.core.api.model.UnreadLine as ApiUnreadLine
import ru.fenvalin.pf.core.api.model.UploadStatus
import ru.fenvalin.pf.core.api.model.Upload
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.money.sum
import ru.fenvalin.pf.core.common.time.DateRange
import ru.fenvalin.pf.mock.MockBackend
import ru.fenvalin.pf.mock.apiError
import ru.fenvalin.pf.mock.idempotentResponse
import ru.fenvalin.pf.mock.domain.LedgerEntry
import ru.fenvalin.pf.mock.domain.MockCategories
import ru.fenvalin.pf.mock.domain.ServerTexts
import ru.fenvalin.pf.mock.domain.Sha256
import ru.fenvalin.pf.mock.domain.UploadRecord
import ru.fenvalin.pf.mock.ofx.OfxParser
import ru.fenvalin.pf.mock.ofx.UnreadLine

/** Statement uploads: OFX files are checked, parsed and imported into the user's ledger. */
class MockStatementsApi internal constructor(internal val backend: MockBackend) : StatementsApi {
    /** Uploads [file]; a repeat with the same [key] and bytes answers what the first did. */
    override suspend fun upload(key: IdempotencyKey, file: UploadFile): UploadAccepted {
        // This runs before reading and before the idempotency check, so every call is recorded,
        // including rejected ones.
        backend.uiEvidence.upload(key.value)
        // The whole file is read into memory on the IO dispatcher; the size limit is applied only
        // afterwards.
        val content = withContext(Dispatchers.IO) { file.open().use { it.readBytes() } }
        return backend.idempotentResponse(key.value, UploadBody.of(content, file.name)) {
            backend.simulateNetwork()
            backend.requireSession()
            // With MAX_FILE_SIZE at 10,485,760 bytes, a file of exactly that size passes, and one
            // byte more gives 413 FILE_TOO_LARGE.
            if (content.size > MAX_FILE_SIZE) throw backend.apiError("FILE_TOO_LARGE", 413)
            uploadStatementBody(content, file)
        }
    }

    /** Imports a checked statement: new operations join the ledger, known ones count as duplicates. */
    internal suspend fun startUpload(fileName: String, doc: OfxParser.Statement, now: OffsetDateTime): UploadRecord =
        backend.mutex.withLock {
            // Everything below runs under backend.mutex. The uploads check, ledger.add and storing
            // the record therefore see one consistent ledger.
            val ledger = backend.ledger
            val id = backend.newId()
            val entries = doc.transactions.map { t ->
                val (kind, category) = MockCategories.categorize(t.name + " " + t.memo, t.isDebit)
                // The entry id is SHA-256 of the account id and fitId, kept to its first 24 hex
                // characters. The same transaction in a later file yields the same id, while the
                // second field carries this upload's id.
                LedgerEntry(
                    "op_" + Sha256.hex(Sha256.digest((t.accountId + ":" + t.fitId).encodeToByteArray())).take(24), id,
                    t.accountId, t.postedAt, kind, t.isDebit, Money(t.amountMinor), t.currency,
                    t.name.ifEmpty { t.memo }, t.memo, category,
                )
            }
            // This is read before the new record is stored at the end, so it is true only when no
            // upload exists yet.
            val first = ledger.uploads.isEmpty()
            // add returns the ids it actually took. Entries whose id is not among them are counted
            // as duplicates: 12 parsed with 9 returned gives newCount 9 and duplicateCount 3.
            val newIds = ledger.add(entries)
            val added = entries.filter { it.id in newIds }
            // Own transfers stay out of the income and expense totals. The totals cover only new
            // entries, and the scope is ALL on the first import, NEW afterwards.
            val spending = added.filter { it.kind != OperationKind.OWN_TRANSFER }
            val uncategorized = added.count { it.categoryId == SystemCategories.UNCATEGORIZED }
            val own = added.count { it.kind == OperationKind.OWN_TRANSFER }
            // The first and last operation times span every parsed entry, duplicates included.
            // Both are null for an empty statement.
            val from = entries.minOfOrNull { it.occurredAt }
            val to = entries.maxOfOrNull { it.occurredAt }
            val zone = backend.profileZone()
            // The categorized count is the new entries minus uncategorized minus own transfers: 10
            // new with 2 uncategorized and 1 own transfer gives 7. The uncategorized filter is set
            // only when such entries exist, with its days taken in the profile zone. Account
            // counts include duplicates.
            val result = ImportResult(
                operationCount = entries.size, newCount = added.size, duplicateCount = entries.size - added.size,
                unreadCount = doc.unread.size, firstOperationAt = from, lastOperationAt = to, isFirstImport = first,
                totals = ImportTotals(if (first) ImportTotalsScope.ALL else ImportTotalsScope.NEW,
                    spending.filter { it.debit }.map { it.amount }.sum(), spending.filter { !it.debit }.map { it.amount }.sum()),
                accounts = doc.accountIds.map { acc -> ImportAccount(Account("Счёт Т-Банка", "•• " + acc.takeLast(4)), entries.count { it.accountId == acc }) },
                categorizedCount = added.size - uncategorized - own, ownTransferCount = own, uncategorizedCount = uncategorized,
                uncategorizedFilters = if (uncategorized > 0 && from != null && to != null) OperationsFilter(
                    from = from.atZoneSameInstant(zone).toLocalDate().toString(), to = to.atZoneSameInstant(zone).toLocalDate().toString(),
                    categoryId = SystemCategories.UNCATEGORIZED,
                ) else null,
                coverage = ImportCoverage(),
                notices = listOfNotNull(
                    ImportNotice(ImportNoticeCode.EMPTY_STATEMENT, ServerTexts.EMPTY_STATEMENT).takeIf { entries.isEmpty() },
                    ImportNotice(ImportNoticeCode.NO_EXPENSES, ServerTexts.NO_EXPENSES).takeIf { entries.isNotEmpty() && entries.none { it.debit } },
                ),
                currency = doc.currency,
                timeZone = zone.id,
            )
            // The statement's own period is preferred for finding incomplete months. Without it,
            // the first and last operation are used, and the record stores the result with that
            // coverage filled in.
            val incomplete = backend.analytics.incompleteMonths(doc.period, from, to)
            UploadRecord(id, fileName, now, doc, result.copy(coverage = ImportCoverage(incomplete)), newIds).also {
                ledger.uploads[id] = it
                backend.dataChanges.uploadsChanged()
                // Clearing the snapshots on each new upload keeps them from outliving the ledger
                // they were built from.
                backend.regularSnapshots.clear()
            }
        }

    /**
     * The flow is cold, so the stream, session and lookup run only when a collector starts.
     * Collecting again repeats them.
     */
    override fun streamProgress(uploadId: String): Flow<ImportEvent> = flow {
        backend.openStream()
        backend.requireSession()
        // An unknown id fails the flow with 404 before any progress is sent.
        val upload = backend.mutex.withLock { backend.ledger.uploads[uploadId] } ?: throw backend.apiError("NOT_FOUND", 404)
        emit(ImportEvent.Progress(ImportProgress(ImportStage.PARSING, 30)))
        // The percentages are fixed: 30 for parsing, then 80 for categorizing, then the stored
        // result.
        emit(ImportEvent.Progress(ImportProgress(ImportStage.CATEGORIZING, 80)))
        emit(ImportEvent.Complete(upload.result))
    }

    /** The uploads, newest first, with what the statements cover. */
    override suspend fun listStatements(): StatementsList {
        backend.simulateNetwork()
        backend.requireSession()
        return backend.mutex.withLock {
            // This reverses the map's iteration order. Period days stay null when a statement
            // carries no period.
            StatementsList(summary(), backend.ledger.uploads.values.reversed().map {
                Upload(
                    it.id, it.fileName, UploadStatus.DONE, it.uploadedAt, it.result.operationCount, it.unread.size,
                    it.statement.period?.from?.toLocalDate()?.toString(), it.statement.period?.to?.toLocalDate()?.toString(), "Т-Банк",
                )
            })
        }
    }

    override suspend fun deleteUpload(uploadId: String) {
        backend.uiEvidence.delete()
        backend.simulateNetwork()
        backend.requireSession()
        backend.mutex.withLock {
            // delete returns false for an unknown id, which gives 404 with no change notice and no
            // cache clear.
            if (!backend.ledger.delete(uploadId)) throw backend.apiError("NOT_FOUND", 404)
            backend.dataChanges.uploadsChanged()
            backend.regularSnapshots.clear()
        }
    }

    /** Lines the parser could not read, of one upload or of all uploads within [from]..[to]. */
    suspend fun unreadLines(uploadId: String?, from: LocalDate? = null, to: LocalDate? = null): List<UnreadLine> {
        backend.simulateNetwork()
        backend.requireSession()
        return backend.mutex.withLock {
            val uploads = backend.ledger.uploads
            // A given id that is unknown gives 404. Without an id, the lines of all uploads are
            // gathered.
            val chosen = if (uploadId != null) listOf(uploads[uploadId] ?: throw backend.apiError("NOT_FOUND", 404)) else uploads.values.toList()
            chosen.flatMap { it.unread }.filter { line ->
                val day = line.date?.toLocalDate()
                // Lines without a date are always kept. Both bounds are inclusive, so with from
                // and to on the same day only lines of that day and undated ones pass.
                day == null || ((from == null || day >= from) && (to == null || day <= to))
            }
        }
    }

    /** What the upload screen suggests: a year up to today, the loaded data and the size limit. */
    override suspend fun importConfig(from: LocalDate?, to: LocalDate?): ImportConfig {
        backend.simulateNetwork()
        backend.requireSession()
        return backend.mutex.withLock {
            val zone = backend.profileZone()
            val today = backend.now().atZoneSameInstant(zone).toLocalDate()
            // A requested period [from; to] (both days included) or a year up to today.
            val start = from ?: today.minusYears(1)
            // With no bounds and today on the 15th, the span runs from the 15th one year back
            // through today.
            val end = to ?: today
            ImportConfig(
                DateRange(start.atStartOfDay(zone).toOffsetDateTime(), end.plusDays(1).atStartOfDay(zone).toOffsetDateTime()),
                zone.id, summary(), MAX_FILE_SIZE.toLong(), "$DOWNLOAD_URL?start=$start&end=$end&format=ofx",
            )
        }
    }

    override suspend fun getUnreadLines(uploadId: String?, from: LocalDate?, to: LocalDate?): UnreadLinesList {
        val lines = unreadLines(uploadId, from, to)
        // An upload's file name is listed when any of its unread lines, compared with equals, is
        // among the returned ones.
        val files = backend.mutex.withLock { backend.ledger.uploads.values.filter { u -> u.unread.any { it in lines } }.map { it.fileName } }
        return UnreadLinesList(files, lines.map { ApiUnreadLine(it.lineNumber, it.date?.toLocalDate()?.toString()) })
    }

    /**
     * Callers already hold backend.mutex, so this reads the ledger without locking again. It
     * returns null when there are no operations. Gaps run from the exclusive end of one covered
     * range to the start of the next.
     */
    private fun summary(): StatementsSummary? {
        val ops = backend.ledger.all
        val zone = backend.profileZone()
        val days = backend.ledger.coveredDays(zone)
        if (ops.isEmpty()) return null
        return StatementsSummary(
            backend.ledger.uploads.size, ops.size, ops.minOf { it.occurredAt }, ops.maxOf { it.occurredAt },
            days.zipWithNext { a, b -> DateRange(a.to.atStartOfDay(zone).toOffsetDateTime(), b.from.atStartOfDay(zone).toOffsetDateTime()) },
        )
    }

    private companion object {
        /**
         * 10 * 1024 * 1024 is 10,485,760 bytes. The same value is reported to the client as the
         * upload limit.
         */
        const val MAX_FILE_SIZE = 10 * 1024 * 1024
        const val DOWNLOAD_URL = "https://bank.example/statements/"
    }
}
