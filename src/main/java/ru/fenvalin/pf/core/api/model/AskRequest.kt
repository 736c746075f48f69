/*
 * Serializable request carrying text; transferMode defaults to null when omitted.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class AskRequest(
    val text: String,
    val transferMode: TransferMode? = null,
)
