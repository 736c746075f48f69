@file:JvmName("MoneyKt")

package ru.fenvalin.pf.core.common.money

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
