/*
 * Declares suspend calls to read or update the profile, grant or revoke assistant consent, and
 * delete the account.
 */
package ru.fenvalin.pf.core.api

import ru.fenvalin.pf.core.api.model.AssistantConsentGrant
import ru.fenvalin.pf.core.api.model.Profile
import ru.fenvalin.pf.core.api.model.ProfileUpdate
import ru.fenvalin.pf.core.common.error.AppError

/** Профиль владельца + явные действия пользователя. */
interface ProfileApi {
    suspend fun getProfile(): Profile
    suspend fun updateProfile(update: ProfileUpdate): Profile
    @Throws(AppError.Api::class)
    suspend fun grantAssistantConsent(grant: AssistantConsentGrant): Profile
    suspend fun revokeAssistantConsent()
    suspend fun deleteAccount()
}
