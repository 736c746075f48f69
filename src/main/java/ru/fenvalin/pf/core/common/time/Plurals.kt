package ru.fenvalin.pf.core.common.time

import kotlin.math.abs

/**
 * The Russian form of a noun for [count]: [one] for 1, 21, 101…, [few] for 2–4, 22–24…, [many]
 * for the rest, 11–14 included.
 */
public fun pluralize(count: Int, one: String, few: String, many: String): String {
    val n = abs(count) % 100
    return when {
        n in 11..14 -> many
        n % 10 == 1 -> one
        n % 10 in 2..4 -> few
        else -> many
    }
}

/** [count] with its noun: "1 месяц", "3 месяца", "5 месяцев". */
public fun countWithNoun(count: Int, one: String, few: String, many: String): String =
    "$count ${pluralize(count, one, few, many)}"
