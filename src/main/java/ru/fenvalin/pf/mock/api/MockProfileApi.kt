/*
 * Serves the profile calls against the single profile that MockBackend keeps in memory. Each
 * public method first waits in simulateNetwork and then needs a session. Writes replace
 * backend.profile under backend.mutex. Reads go through current(), which pairs each consent with
 * the version published at that moment.
 */
package ru.fenvalin.pf.mock.api

import java.time.ZoneId
import kotlinx.coroutines.sync.withLock
import ru.fenvalin.pf.core.api.ProfileApi
import ru.fenvalin.pf.core.api.model.AssistantConsentGrant
import ru.fenvalin.pf.core.api.model.Consent
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.core.api.model.Profile
import ru.fenvalin.pf.core.api.model.ProfileUpdate
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.mock.MockBackend
import ru.fenvalin.pf.mock.MockErrorOperation
import ru.fenvalin.pf.mock.apiError

/** The signed-in user's profile, consents and account. */
internal class MockProfileApi(private val backend: MockBackend) : ProfileApi {
    override suspend fun getProfile(): Profile {
        backend.simulateNetwork()
        backend.requireSession()
        return current()
    }

    override suspend fun updateProfile(update: ProfileUpdate): Profile {
        backend.simulateNetwork()
        backend.requireSession()
        // An injected PROFILE_UPDATE failure ends the call here, before validation and before
        // anything is written.
        backend.maybeInjectError(MockErrorOperation.PROFILE_UPDATE)
        val zone = update.timezone
        // A null timezone keeps the stored zone. Any other value has to parse with ZoneId.of. A
        // name it rejects gives a 400 VALIDATION_ERROR with a field error on timezone, and the
        // profile stays unchanged.
        if (zone != null && runCatching { ZoneId.of(zone) }.isFailure) {
            throw backend.apiError("VALIDATION_ERROR", 400, listOf(AppError.FieldError("timezone", "INVALID_FORMAT", "IANA time zone expected")))
        }
        backend.mutex.withLock {
            // Null fields of the update keep their stored values, so an update that sets only
            // theme leaves the zone as it was.
            backend.profile = backend.profile.copy(theme = update.theme ?: backend.profile.theme, timezone = zone ?: backend.profile.timezone)
        }
        return current()
    }

    override suspend fun grantAssistantConsent(grant: AssistantConsentGrant): Profile {
        backend.simulateNetwork()
        backend.requireSession()
        // The grant is recorded with the consent store before the version check. An outdated
        // version is therefore recorded and then answered with 422 CONSENT_OUTDATED, and the
        // profile is left as it was.
        backend.consents.recordGrant(grant.version)
        val published = backend.consents.publishedVersion(ConsentType.ASSISTANT)
        if (grant.version != published) throw backend.apiError("CONSENT_OUTDATED", 422)
        backend.mutex.withLock { backend.profile = backend.profile.withConsent(Consent(ConsentType.ASSISTANT, true, grant.version, published)) }
        // granted is reached only after the profile holds the matching version.
        backend.consents.granted(grant.version)
        return current()
    }

    override suspend fun revokeAssistantConsent() {
        backend.simulateNetwork()
        backend.requireSession()
        val published = backend.consents.publishedVersion(ConsentType.ASSISTANT)
        // Revoking clears the agreed version to null but keeps the published one as the current
        // version.
        backend.mutex.withLock { backend.profile = backend.profile.withConsent(Consent(ConsentType.ASSISTANT, false, null, published)) }
    }

    override suspend fun deleteAccount() {
        backend.simulateNetwork()
        backend.requireSession()
        backend.mutex.withLock { backend.deleteCurrentUser() }
    }

    /** The profile with each consent's current document version as published now. */
    private suspend fun current(): Profile {
        // The lock is held only while the profile is read; the published versions are looked up
        // after it is released.
        val profile = backend.mutex.withLock { backend.profile }
        return profile.copy(consents = profile.consents.map { it.copy(currentVersion = backend.consents.publishedVersion(it.type)) })
    }
}
