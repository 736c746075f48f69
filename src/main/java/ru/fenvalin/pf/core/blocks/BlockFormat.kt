package ru.fenvalin.pf.core.blocks

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.temporal.TemporalAccessor
import kotlin.math.abs
import kotlin.math.roundToInt
import ru.fenvalin.pf.core.api.model.BlockLock
import ru.fenvalin.pf.core.api.model.ChartPoint
import ru.fenvalin.pf.core.api.model.Coverage
import ru.fenvalin.pf.core.api.model.ValueKind
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.common.time.RussianDates

/** Форматирование значений блоков в текст. */
object BlockFormat {

    /** Текст блокировки, если заданный текст пуст. */
    const val LOCKED_FALLBACK = "Пока недоступно"

    /**
     * Текст блокировки. Пустой текст заменяется на [LOCKED_FALLBACK]; без блокировки или без текста — `null`.
     */
    fun lockText(lock: BlockLock?): String? =
        lock?.text?.let { if (it.isBlank()) LOCKED_FALLBACK else it }

    /**
     * Отформатированное значение метрики. `null` для отсутствующего значения и для [ValueKind.UNKNOWN].
     * [approx] добавляет префикс "≈".
     * [showPlus] даёт явный "+" для положительных сумм.
     */
    fun value(value: Double?, kind: ValueKind?, currency: String = "RUB", approx: Boolean = false, showPlus: Boolean = false): String? {
        if (value == null) return null
        val text = when (kind) {
            // This returns from the function itself, so no "≈" prefix is added.
            null, ValueKind.UNKNOWN -> return null
            // toLong drops the fractional part, rounding toward zero.
            ValueKind.AMOUNT -> Money(value.toLong()).format(currency, if (showPlus) Money.Sign.ALWAYS else Money.Sign.AUTO)
            ValueKind.PERCENT -> percent(value)
            ValueKind.COUNT -> value.toLong().toString()
        }
        return if (approx) "≈$text" else text
    }

    /**
     * То же значение, но приблизительность передаётся словом "около" вместо "≈" — для озвучивания.
     * Без значения — `null`.
     */
    fun spoken(value: Double?, kind: ValueKind?, currency: String = "RUB", approx: Boolean = false, showPlus: Boolean = false): String? =
        value(value, kind, currency, approx = false, showPlus = showPlus)
            ?.let { if (approx) "около $it" else it }

    /** Доля в целых процентах; отрицательные — с типографским минусом. */
    fun percent(share: Double): String {
        // Shares that round to zero print as "0%" with no minus. Example: -0.256 gives "−26%".
        val pct = (share * 100).roundToInt()
        return if (pct < 0) "−${abs(pct)}%" else "$pct%"
    }

    /**
     * Подпись месяца под колонкой графика: месяц нижней границы диапазона точки, в [zone], если она задана.
     * При [showYear] год добавляется второй строкой.
     */
    fun chartMonthLabel(point: ChartPoint, showYear: Boolean, zone: ZoneId? = null): String {
        // Converting to the zone can move the start into a neighbouring month, so the label
        // follows the zone the dates are counted in.
        val at: TemporalAccessor = if (zone != null) point.range.from.atZoneSameInstant(zone) else point.range.from
        val ym = YearMonth.from(at)
        return RussianDates.monthShort(ym.month) + if (showYear) "\n" + ym.year else ""
    }

    /**
     * Доля месяца точки, покрытая данными, 0..1. `null`, если покрытие точки не частичное.
     * Границы данных ограничиваются границами месяца.
     */
    fun partialFill(p: ChartPoint, zone: ZoneId? = null): Float? {
        if (p.coverage.effective != Coverage.PARTIAL) return null
        val monthStart = partialFillDay(zone, p.range.from)
        // The last inclusive day of the point's range, so a full month counts every day.
        val monthEnd = partialFillDay(zone, p.range.to).minusDays(1) // range.to эксклюзивен
        val from = p.dataFrom?.let { partialFillDay(zone, it).coerceAtLeast(monthStart) } ?: monthStart
        val to = p.dataTo?.let { partialFillDay(zone, it).coerceAtMost(monthEnd) } ?: monthEnd
        val daysInMonth = monthStart.lengthOfMonth()
        // Both ends are inclusive days, hence the +1. If the data ends before it starts, the count
        // clamps to 0. Example: in a 30-day month with data from day 11 to day 30, covered is 20
        // and the result is about 0.67.
        val covered = (to.toEpochDay() - from.toEpochDay() + 1).coerceIn(0, daysInMonth.toLong())
        return covered / daysInMonth.toFloat()
    }

    private fun partialFillDay(zone: ZoneId?, value: OffsetDateTime): LocalDate =
        if (zone != null) value.atZoneSameInstant(zone).toLocalDate() else value.toLocalDate()
}
