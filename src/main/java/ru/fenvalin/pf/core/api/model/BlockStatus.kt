/*
 * Status codes are read and written through OpenEnumSerializer, which is given UNKNOWN as its
 * fallback entry, and the derived properties fold UNKNOWN into LOCKED.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Block lifecycle status. Unknown is treated as locked. */
@Serializable(with = BlockStatus.Serializer::class)
enum class BlockStatus(override val code: String) : ApiCode {
    READY("ready"),
    TENTATIVE("tentative"),
    LOCKED("locked"),
    NONE("none"),
    UNAVAILABLE("unavailable"),
    UNKNOWN("?");

    /** Unknown degrades to locked. */
    val effective: BlockStatus get() = if (this == UNKNOWN) LOCKED else this
    /**
     * hasData is true only for READY and TENTATIVE, so LOCKED, NONE, UNAVAILABLE and UNKNOWN (seen
     * as LOCKED) all give false.
     */
    val hasData: Boolean get() = effective == READY || effective == TENTATIVE

    object Serializer : OpenEnumSerializer<BlockStatus>("BlockStatus", entries, UNKNOWN)
}
