/*
 * Keeps the server profile's time zone in line with the device zone for the signed-in owner,
 * meaning the user plus a non-blank session epoch. check takes the server zone from the in-memory
 * pair or a GET, asks TimeZoneRule for a step, and then clears, records, waits on or sends a
 * pending zone. send re-reads the profile and issues a PATCH only while the device still differs
 * from the server. Every call goes through request, which checks the owner before and after, opens
 * and closes a ticket in ZoneSyncStateStore, and on AppError stores a restricted attempt.
 */
package ru.fenvalin.pf.feature.profile.impl.data

import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import ru.fenvalin.pf.core.api.ProfileApi
import ru.fenvalin.pf.core.api.RequestOwner
import ru.fenvalin.pf.core.api.model.Profile
import ru.fenvalin.pf.core.api.model.ProfileUpdate
import ru.fenvalin.pf.core.common.error.AppError
import ru.fenvalin.pf.core.common.error.RequestRetryGate
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.common.time.ReportZone
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.api.SessionState
import ru.fenvalin.pf.feature.profile.impl.domain.TimeZoneRule
import ru.fenvalin.pf.feature.profile.impl.domain.TimeZoneStep

/**
 * Сверяет часовой пояс устройства с профилем сервера по правилу [TimeZoneRule].
 *
 * Параллельные проверки сериализованы [mutex], а перед отправкой `PATCH` значение профиля перечитывается
 * на сервере.
 */
@Singleton
class TimeZoneChecker @Inject internal constructor(
    private val profileApi: ProfileApi,
    private val session: SessionRepository,
    private val store: PendingZoneStore,
    private val clock: Clock,
    private val deviceZone: DeviceZone,
    private val reportZone: ReportZone,
    private val knownStore: KnownZoneStore,
    private val retryStore: ZoneSyncStateStore,
    private val elapsedClock: ElapsedClock,
    private val bootCounter: BootCounter,
) {
    /**
     * Pairs an owner with the sync-state revision seen at capture time; observed later trusts a
     * profile only if that revision is still current.
     */
    data class Observation(
        val owner: ZoneSyncStateStore.Owner,
        val revision: String,
    )

    private val mutex = Mutex()

    /**
     * The last server zone seen, keyed by owner; check reuses it only for an equal owner, so a new
     * epoch for the same user forces a fresh GET.
     */
    private var known: Pair<ZoneSyncStateStore.Owner, String>? = null

    /**
     * Returns null when the session is not SignedIn or its epoch is null or blank.
     */
    suspend fun captureOwner(): ZoneSyncStateStore.Owner? {
        val signedIn = session.state.first() as? SessionState.SignedIn ?: return null
        return signedIn.authSessionEpoch?.takeIf(String::isNotBlank)?.let { epoch ->
            ZoneSyncStateStore.Owner(signedIn.userId, epoch)
        }
    }

    /**
     * Returns null when there is no owner, when bind yields nothing, or when any non-cancellation
     * exception is thrown.
     */
    suspend fun captureObservation(): Observation? = quietly {
        val owner = captureOwner() ?: return@quietly null
        Observation(owner, retryStore.bind(owner)?.revision ?: return@quietly null)
    }

    /**
     * Holds the mutex for the whole check, so a second caller waits rather than starting its own
     * GET or PATCH.
     */
    suspend fun check() {
        mutex.withLock {
            quietly<Unit> {
                val owner = captureOwner() ?: return@quietly
                val device = deviceZone.id()
                val bound = retryStore.bind(owner) ?: return@quietly
                // A null target for the current device zone means there is nothing to sync, so no
                // network call is made.
                if (retryStore.target(bound, device) == null) return@quietly
                // Без зоны в памяти сохранённая зона попадает только в отчёт; профиль всё равно читается с сервера.
                val server =
                    known?.takeIf { it.first == owner }?.second
                        ?: run {
                            quietly { knownStore.get(owner.userId) }?.let(reportZone::set)
                            fetch(owner)
                        }
                        ?: return@quietly
                // The fetch can suspend, so the session and the device zone are checked again
                // before any stale server value is acted on.
                if (!isCurrent(owner)) return@quietly
                if (deviceZone.id() != device) return@quietly
                // The rule receives the server zone, the device zone, the pending record stored
                // for this user and the current instant.
                when (val step = TimeZoneRule.next(server, device, store.get(owner.userId), clock.now().toInstant())) {
                    TimeZoneStep.Clear -> store.clear(owner)
                    is TimeZoneStep.Record -> store.set(owner, step.pending)
                    TimeZoneStep.Wait -> Unit
                    is TimeZoneStep.Send -> send(owner, step.zone)
                }
            }
        }
    }

    /**
     * Clears only if the session is still signed out when the lock is taken; each store is cleared
     * on its own, so one failure does not skip the other.
     */
    suspend fun signedOut(): Unit = mutex.withLock {
        if (session.state.first() !is SessionState.SignedIn) {
            known = null
            reportZone.clear()
            quietly(store::clearSignedOut)
            quietly(knownStore::clearSignedOut)
        }
    }

    suspend fun observed(profile: Profile?, origin: Observation?) {
        mutex.withLock {
            quietly<Unit> {
                // A profile without a timezone is also ignored, through the elvis return below.
                if (origin == null || profile == null) return@quietly
                if (profile.userId != origin.owner.userId) return@quietly
                // Профиль принимается, только если состояние синхронизации не сменилось с момента наблюдения.
                if (retryStore.current(origin.owner)?.revision != origin.revision) return@quietly
                remember(origin.owner, profile.timezone ?: return@quietly)
            }
        }
    }

    /**
     * Reads the server again right before PATCH; if the server already holds the zone, only the
     * pending record is cleared.
     */
    private suspend fun send(owner: ZoneSyncStateStore.Owner, zone: String) {
        val server = fetch(owner) ?: return
        if (!isCurrent(owner)) return
        if (deviceZone.id() != zone) return
        if (server == zone) return store.clear(owner)
        val applied = request(
            owner,
            ZoneSyncStateStore.Operation.PATCH,
            zone,
        ) { profileApi.updateProfile(ProfileUpdate(timezone = zone)) } ?: return
        // The response's zone is remembered, and the pending record is cleared only after a
        // successful PATCH.
        remember(owner, applied.timezone)
        store.clear(owner)
    }

    private suspend fun fetch(owner: ZoneSyncStateStore.Owner): String? =
        request(owner, ZoneSyncStateStore.Operation.GET) { profileApi.getProfile() }?.timezone
            ?.also { remember(owner, it) }

    private suspend fun request(
        owner: ZoneSyncStateStore.Owner,
        operation: ZoneSyncStateStore.Operation,
        target: String? = null,
        block: suspend () -> Profile,
    ): Profile? {
        // A PATCH goes ahead only if the stored patch target and the current device zone both
        // equal the requested zone.
        if (!isCurrent(owner)) return null
        val state = retryStore.current(owner) ?: return null
        if (operation == ZoneSyncStateStore.Operation.PATCH &&
            (state.patch.target != target || deviceZone.id() != target)
        ) return null
        // A null ticket from begin means no request is made at all.
        val ticket =
            retryStore.begin(
                state,
                operation,
                bootCounter.current(),
                elapsedClock.nowMillis(),
            ) ?: return null
        if (!isCurrent(owner)) return null
        try {
            val returned =
                withContext(RequestOwner(owner.userId, owner.epoch)) {
                    block()
                }
            // The result is dropped if the owner changed during the call, the profile belongs to
            // another user, or, for PATCH, the device zone moved; finish with a null attempt marks
            // success.
            if (!isCurrent(owner)) return null
            if (returned.userId != owner.userId) return null
            if (operation == ZoneSyncStateStore.Operation.PATCH && deviceZone.id() != target) {
                return null
            }
            retryStore.finish(ticket, null) ?: return null
            return returned
        } catch (error: AppError) {
            // A fresh gate reads the error's delay. For example, now 1000, remaining 5000 and boot
            // 3 give Wait(3, 1000, 6000); the last bound keeps now + remaining from overflowing.
            val gate = RequestRetryGate(elapsedClock).also { it.record(error) }
            val remaining = gate.remainingMillis()
            val now = elapsedClock.nowMillis()
            val boot = bootCounter.current()
            val wait =
                if (
                    remaining != null &&
                    remaining > 0L &&
                    boot != null &&
                    now >= 0L &&
                    remaining <= Long.MAX_VALUE - now
                ) {
                    ZoneSyncStateStore.Wait(
                        boot,
                        now,
                        now + remaining,
                    )
                } else {
                    // A missing boot, a negative clock or a null or zero delay leaves no window to
                    // store.
                    null
                }
            // The attempt needs a wait when the gate reports a positive delay or none it can
            // compute; a zero remaining lets it go again at once.
            retryStore.finish(
                ticket,
                ZoneSyncStateStore.Attempt(
                    id = ticket.actionId,
                    phase = ZoneSyncStateStore.Phase.RESTRICTED,
                    forbidden = gate.isExplicitlyForbidden(),
                    needsWait =
                        remaining == null ||
                            remaining > 0L,
                    wait = wait,
                ),
            )
            // AppError never escapes; any other exception propagates to the surrounding quietly.
            return null
        }
    }

    private suspend fun remember(
        owner: ZoneSyncStateStore.Owner,
        zone: String,
    ) {
        // Writes nothing for an owner that is no longer current; the in-memory pair is updated
        // even when reportZone rejects the value.
        if (!isCurrent(owner)) return
        known = owner to zone
        // Постоянный кэш пишется, только если отчётная зона приняла значение.
        if (!reportZone.set(zone)) return
        quietly { knownStore.set(owner, zone) }
    }

    /**
     * Compares the whole owner, so a changed epoch counts as not current.
     */
    suspend fun isCurrent(owner: ZoneSyncStateStore.Owner): Boolean = captureOwner() == owner

    /**
     * CancellationException is rethrown so coroutine cancellation still propagates; any other
     * Exception becomes null.
     */
    private suspend fun <T> quietly(block: suspend () -> T): T? =
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }
}
