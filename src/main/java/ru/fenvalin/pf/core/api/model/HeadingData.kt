/*
 * Serializable wrapper holding a single heading text string.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class HeadingData(val text: String)
