package ru.fenvalin.pf.mock.domain

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.ImportResult
import ru.fenvalin.pf.core.api.model.OperationKind
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.mock.ofx.OfxParser
import ru.fenvalin.pf.mock.ofx.UnreadLine

/** One operation read from a statement. [amount] is the absolute sum; [debit] gives the sign. */
data class LedgerEntry(
    val id: String,
    val uploadId: String,
    val accountId: String,
    val occurredAt: OffsetDateTime,
    val kind: OperationKind,
    val debit: Boolean,
    val amount: Money,
    val currency: String,
    val title: String,
    val memo: String,
    val categoryId: String,
    val manual: Boolean = false,
)

/** One uploaded file: what it held and what its import answered. */
data class UploadRecord(
    val id: String,
    val fileName: String,
    val uploadedAt: OffsetDateTime,
    val statement: OfxParser.Statement,
    val result: ImportResult,
    val newIds: List<String>,
) {
    val unread: List<UnreadLine> get() = statement.unread
}

/** The operations of one user, by upload. */
class Ledger {
    private val entries = linkedMapOf<String, LedgerEntry>()
    val uploads = linkedMapOf<String, UploadRecord>()

    val all: List<LedgerEntry> get() = entries.values.toList()

    operator fun get(id: String): LedgerEntry? = entries[id]

    /** Adds what is new; returns the ids that were new, in statement order. */
    fun add(new: List<LedgerEntry>): List<String> = new.filter { it.id !in entries }.map { entries[it.id] = it; it.id }

    fun replace(entry: LedgerEntry) { entries[entry.id] = entry }

    /** Deletes an upload with the operations only it brought. */
    fun delete(uploadId: String): Boolean {
        val upload = uploads.remove(uploadId) ?: return false
        upload.newIds.forEach { entries.remove(it) }
        return true
    }

    /** Days the uploaded statements cover, as one sorted, merged list of [from, to) day ranges. */
    fun coveredDays(zone: ZoneId): List<DayRange> {
        val spans = uploads.values.mapNotNull { u ->
            val p = u.statement.period
            val from = p?.from ?: u.statement.transactions.minOfOrNull { it.postedAt } ?: return@mapNotNull null
            val to = p?.to ?: u.statement.transactions.maxOf { it.postedAt }
            DayRange(from.atZoneSameInstant(zone).toLocalDate(), to.atZoneSameInstant(zone).toLocalDate().plusDays(1))
        }.sortedBy { it.from }
        val merged = mutableListOf<DayRange>()
        spans.forEach { s ->
            val last = merged.lastOrNull()
            if (last != null && !s.from.isAfter(last.to)) merged[merged.lastIndex] = DayRange(last.from, maxOf(last.to, s.to))
            else merged += s
        }
        return merged
    }

    /** Half-open day range [from, to). */
    data class DayRange(val from: LocalDate, val to: LocalDate)
}
