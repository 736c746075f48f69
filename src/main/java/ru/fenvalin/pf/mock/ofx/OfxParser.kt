/*
 * Turns raw statement text into `Statement` values. `check` classifies text as OFX of the expected
 * bank, another bank, CSV or something else, using only a few tag lookups and a look at the first
 * lines. `parse` scans each line with a tag regex. It keeps the last seen `ACCTID` as the current
 * account and collects tags between `STMTTRN` open and close into a map. On close, `read` turns
 * the map into an `OfxTransaction`, or `unreadLine` records why it could not. `date` parses OFX
 * dates for both, defaulting to a +3 hour offset.
 */
package ru.fenvalin.pf.mock.ofx

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.abs

/**
 * Reads T-Bank OFX statements (SGML OFX 1.x with one tag a line, or XML OFX 2.x).
 * A transaction it cannot read becomes an [UnreadLine] instead of failing the whole file.
 */
object OfxParser {
    /** T-Bank's BIC, as it stands in BANKID. */
    const val T_BANK_ID = "044525974"

    /** One parsed statement. */
    data class Statement(
        val accountIds: List<String>,
        val currency: String,
        val period: StatementPeriod?,
        val transactions: List<OfxTransaction>,
        val unread: List<UnreadLine>,
    )

    /**
     * Looks for `<OFX>` anywhere, case-insensitively. Without it the file is PDF, CSV or `NotOfx`;
     * with it, the bank comes from `BANKID`/`FID` or the `ORG` name.
     */
    fun check(text: String): OfxCheck {
        /**
         * Leading BOM and whitespace are stripped so the PDF magic and CSV line tests see the
         * first real content.
         */
        val head = text.trimStart('\uFEFF', ' ', '\r', '\n', '\t')
        val upper = text.uppercase()
        if (!upper.contains("<OFX>")) {
            if (head.startsWith("%PDF")) return OfxCheck.NotOfx
            val lines = head.lineSequence().filter { it.isNotBlank() }.take(5).toList()
            // CSV needs at least two of the first five non-blank lines, each with two or more of
            // the same separator. "a;b;c\n1;2;3" gives ';' and so `Csv`; a one-line file gives
            // `NotOfx`.
            val sep = listOf(';', ',', '\t').firstOrNull { c -> lines.size >= 2 && lines.all { it.count { ch -> ch == c } >= 2 } }
            return if (sep != null) OfxCheck.Csv else OfxCheck.NotOfx
        }
        /**
         * `BANKID` is preferred and `FID` is the fallback.
         */
        val bank = tag(text, "BANKID") ?: tag(text, "FID")
        val org = tag(text, "ORG").orEmpty()
        /**
         * Any one of the BIC or three `ORG` spellings is enough; otherwise the found id or org is
         * reported.
         */
        return if (bank == T_BANK_ID || org.contains("Tinkoff", true) || org.contains("T-Bank", true) ||
            org.contains("Т-Банк", true)) OfxCheck.Ok else OfxCheck.WrongBank(bank ?: org)
    }

    fun parse(text: String): Statement {
        val lines = text.lines()
        // The first `CURDEF` sets the default currency for transactions without their own
        // `CURRENCY`.
        val currency = tag(text, "CURDEF") ?: "RUB"
        val accounts = mutableListOf<String>()
        val transactions = mutableListOf<OfxTransaction>()
        val unread = mutableListOf<UnreadLine>()
        var account = ""
        var from: OffsetDateTime? = null
        var to: OffsetDateTime? = null
        // `current` is non-null only between an opening and a closing `STMTTRN`; `start` is the
        // 1-based line of the tag after the opening one.
        var current: MutableMap<String, String>? = null
        var start = 0
        lines.forEachIndexed { index, raw ->
            // A line may hold several tags in SGML; each is split off and read in turn.
            Regex("<(/?)([A-Z0-9.]+)>([^<]*)", RegexOption.IGNORE_CASE).findAll(raw).forEach { m ->
                val close = m.groupValues[1] == "/"
                val name = m.groupValues[2].uppercase()
                val value = m.groupValues[3].trim()
                when {
                    // A second opening tag without a close drops the map collected so far.
                    name == "STMTTRN" && !close -> { current = mutableMapOf(); start = index + 1 }
                    name == "STMTTRN" && close -> {
                        // The account used is the `ACCTID` seen most recently before this close.
                        current?.let { read(it, account, currency, start)?.let(transactions::add) ?: unread.add(unreadLine(it, account, start)) }
                        current = null
                    }
                    close -> Unit
                    // Inside a transaction every non-empty tag goes to the map and a repeated name
                    // overwrites the earlier value, so an `ACCTID` there does not change
                    // `account`.
                    current != null -> if (value.isNotEmpty()) current!![name] = value
                    // Accounts are listed once each, in first-seen order.
                    name == "ACCTID" && value.isNotEmpty() -> { account = value; if (value !in accounts) accounts += value }
                    // The earliest `DTSTART` and the latest `DTEND` win across all statements in
                    // the file; unreadable dates are skipped.
                    name == "DTSTART" -> date(value)?.let { d -> from = from?.let { if (d < it) d else it } ?: d }
                    name == "DTEND" -> date(value)?.let { d -> to = to?.let { if (d > it) d else it } ?: d }
                }
            }
        }
        // A period exists only when both ends were read.
        val period = if (from != null && to != null) StatementPeriod(from!!, to!!) else null
        return Statement(accounts, currency, period, transactions, unread)
    }

    private fun read(t: Map<String, String>, account: String, currency: String, line: Int): OfxTransaction? {
        // Any missing or unreadable date, amount or `FITID` makes the transaction unread.
        val posted = t["DTPOSTED"]?.let(::date) ?: return null
        val amount = t["TRNAMT"]?.replace(',', '.')?.toBigDecimalOrNull() ?: return null
        val fitId = t["FITID"] ?: return null
        // "-150,50" becomes -150.50 and then -15050 minor units, so it is a debit of 15050.
        // `toLong` drops digits past the second decimal, and a zero result is rejected.
        val minor = amount.movePointRight(2).toLong()
        if (minor == 0L) return null
        return OfxTransaction(
            accountId = account, fitId = fitId, isDebit = minor < 0, postedAt = posted,
            amountMinor = abs(minor), name = t["NAME"].orEmpty(), memo = t["MEMO"].orEmpty(),
            currency = t["CURRENCY"] ?: currency, lineNumber = line,
        )
    }

    /**
     * The reason names the first failing check, in the order date, amount, id.
     */
    private fun unreadLine(t: Map<String, String>, account: String, line: Int): UnreadLine {
        val date = t["DTPOSTED"]?.let(::date)
        val reason = when {
            date == null -> "Не удалось прочитать дату"
            // Elvis binds tighter than `==`, so a missing, unparsable or zero amount all give the
            // amount reason.
            t["TRNAMT"]?.replace(',', '.')?.toBigDecimalOrNull()?.signum() ?: 0 == 0 -> "Не удалось прочитать сумму"
            else -> "Нет идентификатора операции"
        }
        return UnreadLine(line, date, reason, account.ifEmpty { null }, t["FITID"])
    }

    /**
     * Returns the first occurrence's text up to the next '<' or line end, trimmed; empty text
     * gives null.
     */
    private fun tag(text: String, name: String): String? =
        Regex("<$name>([^<\\r\\n]*)", RegexOption.IGNORE_CASE).find(text)?.groupValues?.get(1)?.trim()?.ifEmpty { null }

    /** OFX date: `YYYYMMDD[HHMMSS[.XXX]][[+3:MSK]]`; without an offset it is Moscow time. */
    internal fun date(value: String): OffsetDateTime? {
        // Matches 8 date digits, optional 6 time digits, an ignored fraction and an optional
        // bracketed offset in hours, possibly fractional, whose zone name is ignored. An example
        // is "20260315120000[+3:MSK]".
        val m = Regex("""^(\d{8})(\d{6})?(?:\.\d+)?(?:\[([+-]?\d+(?:\.\d+)?)(?::[^\]]*)?])?$""").find(value.trim()) ?: return null
        // Impossible values such as month 13 give null instead of throwing.
        val local = runCatching {
            LocalDateTime.parse(m.groupValues[1] + (m.groupValues[2].ifEmpty { "000000" }), FORMAT)
        }.getOrNull() ?: return null
        // "[-5:EST]" gives -18000 seconds and "[+5.5]" gives 19800; a missing offset means 3
        // hours.
        val hours = m.groupValues[3].ifEmpty { "3" }.toDouble()
        // Offsets beyond ±18 hours throw in `ofTotalSeconds` and give null.
        val offset = runCatching { ZoneOffset.ofTotalSeconds((hours * 3600).toInt()) }.getOrNull() ?: return null
        return local.atOffset(offset)
    }

    private val FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")
}
