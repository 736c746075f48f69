/*
 * Serializable note text with a tone that is encoded even when left at MUTED.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class ChartNote(
    val text: String,
    @EncodeDefault
    val tone: NoteTone = NoteTone.MUTED,
)
