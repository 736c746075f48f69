/*
 * Serializable record of a granted assistant consent, holding only its version string.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
public data class AssistantConsentGrant(val version: String)
