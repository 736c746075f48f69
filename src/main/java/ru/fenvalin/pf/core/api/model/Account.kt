/*
 * Serializable account record where only typeName is required, and mask and spoken default to
 * null.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class Account(
    val typeName: String,
    val mask: String? = null,
    val spoken: String? = null
)
