package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Счёт из выписки и число его операций. */
@Serializable
data class ImportAccount(
    val account: Account,
    val operationCount: Int,
)
