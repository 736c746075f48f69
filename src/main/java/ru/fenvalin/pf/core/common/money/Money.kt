package ru.fenvalin.pf.core.common.money

import java.util.Currency
import java.util.Locale
import kotlinx.serialization.Serializable

/**
 * Значение денежной суммы в рублях, хранится как целое количество копеек.
 *
 * Value-class — для zero-cost обёртки вокруг Long: машинное представление остаётся Long,
 * но в сигнатурах домена используется только Money.
 */
@Serializable
@JvmInline
public value class Money(public val minor: Long) : Comparable<Money> {

    // === Сравнение === //

    override fun compareTo(other: Money): Int = minor.compareTo(other.minor)

    // === Арифметика === //

    public operator fun plus(other: Money): Money = Money(minor + other.minor)

    public operator fun minus(other: Money): Money = Money(minor - other.minor)

    public operator fun unaryMinus(): Money = Money(-minor)

    public operator fun times(factor: Int): Money = Money(minor * factor)

    // === Предикаты === //

    /** Сумма строго отрицательная. */
    public val isNegative: Boolean get() = minor < 0

    /** Сумма равна нулю. */
    public val isZero: Boolean get() = minor == 0L

    /**
     * Абсолютное значение суммы.
     */
    public fun abs(): Money = Money(kotlin.math.abs(minor))

    // === Форматирование === //

    /**
     * Правило знака в [format].
     */
    public enum class Sign {
        /** Минус — только перед отрицательной суммой; положительная — без знака. Дефолт. */
        AUTO,

        /** `+` — перед положительной, `−` — перед отрицательной; нулю — без знака. */
        ALWAYS,

        /** Сумма — одно неосмысленное число: знаков нет вовсе, `|сумма|`. */
        NONE,
        ;
    }

    /**
     * Отображаемое представление суммы: `|пробел тысяч| , |копейки| |знак валюты|`.
     *
     * Копейки показываются, только если они не нулевые; округления нет.
     */
    public fun format(sign: Sign = Sign.AUTO, withCurrency: Boolean = true): String {
        val abs = kotlin.math.abs(minor)
        // Example: minor = -314805 gives abs 314805, rubles 3148 and kopecks 5, formatted as "−3
        // 148,05 ₽".
        val rubles = abs / 100
        val kopecks = (abs % 100).toInt()

        val digits = rubles.groupThousands()
        // Padding keeps 5 kopecks as ",05" rather than ",5".
        val body = if (kopecks == 0) digits else "$digits,${kopecks.toString().padStart(length = 2, padChar = '0')}"

        val prefix = when {
            sign == Sign.NONE -> ""
            minor < 0 -> MINUS
            // Zero gets no sign even under ALWAYS, since neither this branch nor the minus branch
            // matches it.
            sign == Sign.ALWAYS && minor > 0 -> "+"
            else -> ""
        }
        return if (withCurrency) prefix + body + NBSP + "\u20BD" else prefix + body
    }

    /**
     * То же число, с произвольным кодом валюты вместо символа ₽.
     */
    public fun format(currency: String, sign: Sign = Sign.AUTO): String {
        val body = format(sign = sign, withCurrency = false)
        if (currency == RUB) return format(sign = sign)

        // An unknown code makes getInstance throw, and the raw code is then shown as the symbol.
        val symbol = runCatching {
            Currency.getInstance(currency).getSymbol(Locale("ru"))
        }.getOrElse { currency }
        return body.removeSuffix("\u20BD").trimEnd() + NBSP + symbol
    }

    public companion object {

        public val ZERO: Money = Money(0L)

        /** Код валюты по ISO 4217. */
        public const val RUB: String = "RUB"

        /**
         * This is the typographic minus U+2212, not the ASCII hyphen.
         */
        public const val MINUS: String = "\u2212"

        /** Неразрывный пробел. */
        public const val NBSP: String = "\u00A0"

        /**
         * Построить [Money] из целых рублей и остатка копеек.
         *
         * @param rubles целое количество рублей.
         * @param kopecks копейки (младший разряд).
         * @return [Money] суммы.
         */
        public fun ofRubles(rubles: Long, kopecks: Int = 0): Money =
            Money(minor = 100 * rubles + kopecks)

        /** Группировка тысяч неразрывными пробелами («3\u00A0148»). */
        private fun Long.groupThousands(): String = buildString {
            val digits = this@groupThousands.toString()
            for ((index, digit) in digits.withIndex()) {
                // A space goes before every digit whose remaining count is a multiple of three,
                // never before the first. For "3148" only index 1 qualifies, giving "3 148".
                if (index > 0 && (digits.length - index) % 3 == 0) append(NBSP)
                append(digit)
            }
        }
    }
}

/**
 * Удобный конструктор [Money] из сырых копеек.
 */
public fun Long.asMoney(): Money = Money(this)

/**
 * Сумма коллекции сумм.
 *
 * Пустая коллекция даёт [Money.ZERO].
 */
public fun Iterable<Money>.sum(): Money = fold(Money.ZERO) { acc, m -> acc + m }
