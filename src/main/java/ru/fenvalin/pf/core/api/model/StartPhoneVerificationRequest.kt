/*
 * Serializable payload holding a phone number, a consent flag with its consent version, and an
 * age-confirmation flag.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable
data class StartPhoneVerificationRequest(
    val phone: String,
    val pdConsentAccepted: Boolean,
    val pdConsentVersion: String,
    val ageConfirmed: Boolean,
)
