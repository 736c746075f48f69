package ru.fenvalin.pf.core.api.model

import ru.fenvalin.pf.core.common.money.Money

/**
 * Converts a block value + kind into [Money] iff the kind is [ValueKind.AMOUNT] (else null).
 */
fun amountOf(value: Double?, kind: ValueKind?): Money? =
    if (kind == ValueKind.AMOUNT && value != null) Money(value.toLong()) else null
