package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/**
 * Consent of a given [type]: [currentVersion] is the current version of the document,
 * [version] is the version the consent was granted for, if known.
 */
@Serializable
data class Consent(
    val type: ConsentType,
    val granted: Boolean,
    val version: String? = null,
    val currentVersion: String,
) {
    /** True when consent is not granted or was granted for a version other than [currentVersion]. */
    val needsRenewal: Boolean get() = !granted || (version != null && version != currentVersion)
}
