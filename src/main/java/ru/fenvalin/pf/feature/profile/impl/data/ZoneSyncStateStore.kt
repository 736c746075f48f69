/*
 * Keeps one JSON-encoded sync state per signed-in owner in a Preferences DataStore and moves it
 * forward with optimistic compare-and-set steps. Every read and write first checks that the stored
 * session identity matches the owner's user id and epoch; on a mismatch it returns null and writes
 * nothing. A caller binds an owner, may set a PATCH target, calls begin to get a Ticket for a GET
 * or PATCH attempt, and later calls finish with that ticket. Each write issues a fresh random
 * revision, so a stale State or Ticket fails the comparison and yields null.
 */
package ru.fenvalin.pf.feature.profile.impl.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import ru.fenvalin.pf.core.storage.PreferencesKeys
import androidx.datastore.preferences.core.edit
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import ru.fenvalin.pf.core.storage.AuthSessionIdentityPreferences

/**
 * Хранит состояние синхронизации часового пояса профиля в DataStore.
 *
 * Состояние читается и меняется только если сохранённая сессия совпадает с владельцем.
 */
class ZoneSyncStateStore @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) {
    @Serializable
    data class Owner(
        val userId: String,
        val epoch: String,
    ) {
        init {
            require(userId.isNotBlank() && epoch.isNotBlank())
        }
    }

    @Serializable
    enum class Phase { IN_FLIGHT, RESTRICTED }

    @Serializable
    data class Attempt(
        val id: String,
        val phase: Phase,
        @Required val forbidden: Boolean = false,
        @Required val needsWait: Boolean = false,
        @Required val wait: Wait? = null,
    ) {
        init {
            require(id.isNotBlank())
            // A Wait may be attached only when needsWait is set; needsWait with a null wait makes
            // ready false, because the safe call gives null.
            require(wait == null || needsWait)
        }

        /**
         * Only a RESTRICTED, non-forbidden attempt may be retried. For example, Wait(bootCount =
         * 3, deadline = 5000) is ready at boot count 3 and elapsed 6000, but not at boot count 4
         * or with a null boot count.
         */
        fun ready(bootCount: Int?, elapsedMillis: Long): Boolean = phase == Phase.RESTRICTED &&
            !forbidden &&
            (!needsWait || wait?.fulfilled(bootCount, elapsedMillis) == true)
    }

    @Serializable
    data class Request(
        @Required val target: String? = null,
        @Required val attempt: Attempt? = null,
    )

    @Serializable
    data class State(
        @Required val version: Int = 1,
        val owner: Owner,
        val revision: String,
        @Required val get: Request = Request(),
        @Required val patch: Request = Request(),
    ) {
        init {
            require(version == 1)
            require(revision.isNotBlank())
            // A GET never carries a target, while a PATCH attempt needs one (next checks).
            require(get.target == null)
            require(patch.target == null || patch.target.isNotBlank())
            require(patch.attempt == null || patch.target != null)
        }

        fun request(operation: Operation): Request =
            if (operation == Operation.GET) get else patch
    }

    enum class Operation { GET, PATCH }

    data class Ticket(
        val owner: Owner,
        val operation: Operation,
        val revision: String,
        val actionId: String,
    )

    /**
     * Keeps the stored state if it already belongs to this owner; otherwise it replaces any other
     * owner's state with a fresh one.
     */
    suspend fun bind(owner: Owner): State? = mutate(owner) { current ->
        if (current?.owner == owner) current else State(owner = owner, revision = nextId())
    }

    suspend fun current(owner: Owner): State? {
        val preferences = dataStore.data.first()
        if (!AuthSessionIdentityPreferences.matches(preferences, owner.userId, owner.epoch)) {
            return null
        }
        return decode(preferences)?.takeIf { it.owner == owner }
    }

    suspend fun target(expected: State, target: String): State? {
        require(target.isNotBlank())
        // Setting the same target again returns the state unchanged; a new target drops any PATCH
        // attempt and issues a new revision.
        return compare(expected) { state ->
            if (state.patch.target == target) {
                state
            } else {
                state.copy(revision = nextId(), patch = Request(target = target))
            }
        }
    }

    suspend fun begin(
        expected: State,
        operation: Operation,
        bootCount: Int?,
        elapsedMillis: Long,
    ): Ticket? {
        val request = expected.request(operation)
        if (operation == Operation.PATCH && request.target == null) return null
        // Readiness is judged on the caller's expected state, and compare then rejects the write
        // unless the stored state equals it. A null attempt is a first try and is always allowed.
        request.attempt?.let { attempt ->
            if (!attempt.ready(bootCount, elapsedMillis)) return null
        }
        val attempt = Attempt(id = nextId(), phase = Phase.IN_FLIGHT)
        val updated = compare(expected) { given ->
            given.with(operation, request.copy(attempt = attempt))
        } ?: return null
        // The ticket holds the revision written here, so any later write, even one for the other
        // operation, makes it stale.
        return Ticket(updated.owner, operation, updated.revision, attempt.id)
    }

    suspend fun finish(ticket: Ticket, outcome: Attempt?): State? = mutate(ticket.owner) { current ->
        if (current?.revision != ticket.revision) return@mutate null
        val live = current.request(ticket.operation).attempt ?: return@mutate null
        if (live.id != ticket.actionId || live.phase != Phase.IN_FLIGHT) return@mutate null
        // A null outcome clears the attempt. A mismatching outcome throws inside the edit, so
        // nothing is stored.
        require(outcome == null || outcome.id == ticket.actionId && outcome.phase == Phase.RESTRICTED)
        current.with(ticket.operation, current.request(ticket.operation).copy(attempt = outcome))
    }

    private suspend fun compare(expected: State, change: (State) -> State?): State? =
        mutate(expected.owner) { current -> current?.takeIf { it == expected }?.let(change) }

    private suspend fun mutate(owner: Owner, change: (State?) -> State?): State? {
        var result: State? = null
        // The identity check, decode, change and write all run in one DataStore edit. A null from
        // change leaves the key as it is.
        dataStore.edit { preferences ->
            if (!AuthSessionIdentityPreferences.matches(preferences, owner.userId, owner.epoch)) {
                return@edit
            }
            result = change(decode(preferences))
            result?.let { preferences[key] = json.encodeToString(State.serializer(), it) }
        }
        return result
    }

    private fun State.with(operation: Operation, request: Request): State =
        if (operation == Operation.GET) copy(revision = nextId(), get = request)
        else copy(revision = nextId(), patch = request)

    private fun decode(preferences: Preferences): State? =
        preferences[key]?.let { json.decodeFromString(State.serializer(), it) }

    @Serializable
    data class Wait(
        val bootCount: Int,
        val capturedElapsedMillis: Long,
        val deadlineElapsedMillis: Long,
    ) {
        init {
            require(bootCount >= 0)
            require(capturedElapsedMillis >= 0 && deadlineElapsedMillis >= capturedElapsedMillis)
        }

        /**
         * Elapsed time is compared only within the same boot, so a different or unknown boot count
         * is never fulfilled.
         */
        fun fulfilled(currentBootCount: Int?, elapsedMillis: Long): Boolean =
            currentBootCount == bootCount &&
                elapsedMillis >= capturedElapsedMillis &&
                elapsedMillis >= deadlineElapsedMillis
    }

    private companion object {
        val key = PreferencesKeys.stringKey("profile.tz_sync.state")
        val json = Json { encodeDefaults = true }

        fun nextId(): String = UUID.randomUUID().toString()
    }
}
