/*
 * Scripted consent fixture for a mock backend. Tests set per-type document behaviour (version
 * override, offline, rate-limited or held reads) and a register rejection, and the internal hooks
 * apply that behaviour while requests are served and record what was requested. Every piece of
 * mutable state is guarded by one Mutex. publish also takes the backend's mutex first and this
 * lock inside it. Evidence lists are capped at MAX_EVIDENCE and set the overflow flag instead of
 * growing. snapshot copies all counters and lists under the lock so tests can make assertions on a
 * consistent view.
 */
package ru.fenvalin.pf.mock

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.fenvalin.pf.core.api.model.ConsentDocument
import ru.fenvalin.pf.core.api.model.ConsentType
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.error.AppError

class MockConsentScenarios internal constructor(private val backend: MockBackend) {
    enum class DocumentMode { READY, OFFLINE, RATE_LIMITED, HELD }
    enum class RegisterRejection { OUTDATED, REQUIRED }
    /**
     * retrySeconds is only range-checked (1..60) by setDocument.
     */
    data class DocumentSettings(val versionOverride: String? = null, val mode: DocumentMode = DocumentMode.READY, val retrySeconds: Int = 3, val retryable: Boolean = false)
    /**
     * waitRemainingMillis stays null until a RATE_LIMITED read sets a deadline, and is never
     * negative.
     */
    data class DocumentSnapshot(val reads: Int, val activeReads: Int, val maxConcurrentReads: Int, val waitRemainingMillis: Long?)
    data class Snapshot(val personalData: DocumentSnapshot, val assistant: DocumentSnapshot, val startVersions: List<String>, val startKeyCount: Int, val registerVersions: List<String>, val grantVersions: List<String>, val grantedVersion: String?, val overflow: Boolean)

    /**
     * published is the version served whenever the plan has no versionOverride.
     */
    private class DocumentState(var published: String) {
        /**
         * active counts reads currently inside readDocument and maxActive is its high-water mark,
         * so two overlapping held reads give maxActive 2.
         */
        var active = 0; var maxActive = 0; var retryDeadline: Long? = null; var plan = DocumentSettings()
        /**
         * reads is a StateFlow so awaitStreamRecoveryReads can observe it, and held keeps one
         * deferred per parked read.
         */
        val reads = MutableStateFlow(0); val held = mutableListOf<CompletableDeferred<Unit>>()
    }

    private val lock = Mutex(); private val pd = DocumentState("2026-09-28"); private val assistant = DocumentState("2026-09-28")
    /**
     * startKeys is an insertion-ordered set, so a repeated key adds nothing to startKeyCount.
     */
    private val starts = mutableListOf<String>(); private val startKeys = linkedSetOf<String>(); private val registrations = mutableListOf<String>()
    private val grants = mutableListOf<String>(); private var grantedVersion: String? = null; private var overflow = false
    private var registerRejection: RegisterRejection? = null
    /**
     * Zero means no waiting.
     */
    private val streamRecoveryReadTarget = MutableStateFlow(0)

    fun setStreamRecoveryReadTarget(type: ConsentType, reads: Int) {
        // Only PERSONAL_DATA is accepted because the wait observes pd.reads alone.
        require(type == ConsentType.PERSONAL_DATA && reads in 0..MAX_EVIDENCE) { "Invalid stream recovery read target" }
        streamRecoveryReadTarget.value = reads
    }

    /**
     * Suspends until PD reads reach the target, the target is reset to 0, or availability leaves
     * Maintenance. With target 2, one read and Maintenance it keeps waiting, and a second read
     * ends the wait.
     */
    internal suspend fun awaitStreamRecoveryReads(availability: StateFlow<ServiceGate.State>) {
        if (streamRecoveryReadTarget.value == 0) return
        combine(streamRecoveryReadTarget, pd.reads, availability) { target, reads, state ->
            target == 0 || reads >= target || state !is ServiceGate.State.Maintenance
        }.first { it }
    }

    /**
     * Updates the fixture's published version and the matching consent entries in the backend
     * profile together, so the two stay in step.
     */
    suspend fun publish(type: ConsentType, version: String) { validateVersion(version); backend.mutex.withLock { lock.withLock { state(type).published = version }; backend.profile = backend.profile.copy(consents = backend.profile.consents.map { if (it.type == type) it.copy(version = version) else it }) } }
    suspend fun setDocument(type: ConsentType, versionOverride: String? = null, mode: DocumentMode = DocumentMode.READY, retrySeconds: Int = 3, retryable: Boolean = false) {
        if (versionOverride != null) validateVersion(versionOverride)
        require(retrySeconds in 1..60) { "Consent retry must be within 1..60 seconds" }
        lock.withLock { state(type).plan = DocumentSettings(versionOverride, mode, retrySeconds, retryable) }
    }
    suspend fun documentSettings(type: ConsentType): DocumentSettings = lock.withLock { state(type).plan }
    suspend fun releaseDocuments(type: ConsentType) {
        // Switching HELD back to READY stops later reads from parking, and the parked deferreds
        // are drained under the lock.
        val waiting = lock.withLock { val state = state(type); if (state.plan.mode == DocumentMode.HELD) state.plan = state.plan.copy(mode = DocumentMode.READY); state.held.toList().also { state.held.clear() } }
        // Completing after the lock is released lets the resumed reads take it again in their
        // finally blocks.
        waiting.forEach { it.complete(Unit) }
    }
    suspend fun setRegisterRejection(rejection: RegisterRejection?) = lock.withLock { registerRejection = rejection }

    internal suspend fun rejectRegisterIfConfigured() {
        // The rejection is read under the lock and thrown outside it.
        when (lock.withLock { registerRejection }) {
            null -> Unit
            RegisterRejection.OUTDATED -> throw backend.apiError("CONSENT_OUTDATED", 422)
            RegisterRejection.REQUIRED -> throw backend.apiError("CONSENT_REQUIRED", 403)
        }
    }
    internal suspend fun publishedVersion(type: ConsentType): String = lock.withLock { state(type).published }
    /**
     * Keys are stored until 128 distinct ones are held. After that, a new key sets overflow and a
     * key already stored is ignored.
     */
    internal suspend fun recordStart(version: String, key: String) = lock.withLock { record(starts, version); if (startKeys.size < MAX_EVIDENCE) startKeys += key else if (key !in startKeys) overflow = true }
    internal suspend fun recordRegister(version: String) = lock.withLock { record(registrations, version) }
    internal suspend fun recordGrant(version: String) = lock.withLock { record(grants, version) }
    internal suspend fun granted(version: String) = lock.withLock { grantedVersion = version }
    internal suspend fun readDocument(type: ConsentType): ConsentDocument {
        // An unknown type still pays the simulated latency before the 404.
        if (type == ConsentType.UNKNOWN) { backend.simulateNetwork(); throw backend.apiError("NOT_FOUND", 404) }
        val (plan, version, held) = lock.withLock {
            // Every attempt counts, including ones that later fail or get 409.
            val state = state(type); state.reads.value += 1; val plan = state.plan
            // A HELD read parks on a deferred until releaseDocuments completes it.
            val held = if (plan.mode == DocumentMode.HELD) {
                // This throw happens before the try, so active is not incremented and the finally
                // block is not needed.
                if (state.held.size >= MAX_EVIDENCE) { overflow = true; throw backend.apiError("REQUEST_IN_PROGRESS", 409) }
                CompletableDeferred<Unit>().also(state.held::add)
            } else null
            // The version is fixed at entry, so a publish during a hold does not change what this
            // read returns.
            state.active += 1; state.maxActive = maxOf(state.maxActive, state.active); Triple(plan, plan.versionOverride ?: state.published, held)
        }
        try {
            // plan was captured at entry, so a HELD read resumes and falls into the READY branch.
            backend.simulateNetwork(); held?.await(); return when (plan.mode) {
                DocumentMode.OFFLINE -> throw AppError.Offline()
                // The deadline uses the elapsed clock: with retrySeconds 3 at 10_000 it is 13_000,
                // and a snapshot at 11_500 reports 1_500.
                DocumentMode.RATE_LIMITED -> { lock.withLock { state(type).retryDeadline = elapsedMillis() + plan.retrySeconds * 1_000L }; throw backend.rateLimitedError(backend.now().plusSeconds(plan.retrySeconds.toLong()), plan.retrySeconds.toLong(), plan.retryable) }
                DocumentMode.READY, DocumentMode.HELD -> when (type) {
                    ConsentType.PERSONAL_DATA -> ConsentDocument(type, version, "Согласие на обработку персональных данных", "https://example.ru/legal/pd-consent/$version")
                    ConsentType.ASSISTANT -> ConsentDocument(type, version, "Согласие на передачу данных помощнику", "https://example.ru/legal/assistant-consent/$version")
                    ConsentType.UNKNOWN -> error("Unknown consent cannot reach the fixture")
                }
            }
        } finally {
            // Release the read slot even when the caller is cancelled.
            withContext(NonCancellable) { lock.withLock { state(type).apply { active -= 1; held?.let(this.held::remove) } } }
        }
    }
    suspend fun snapshot(): Snapshot = lock.withLock { Snapshot(documentSnapshot(pd), documentSnapshot(assistant), starts.toList(), startKeys.size, registrations.toList(), grants.toList(), grantedVersion, overflow) }
    /**
     * Remaining wait is clamped at 0 once the deadline has passed.
     */
    private fun documentSnapshot(state: DocumentState) = DocumentSnapshot(state.reads.value, state.active, state.maxActive, state.retryDeadline?.let { (it - elapsedMillis()).coerceAtLeast(0L) })
    /**
     * The backend's elapsed clock is preferred, otherwise epoch millis from backend.now().
     */
    private fun elapsedMillis(): Long = backend.elapsedClock?.nowMillis() ?: backend.now().toInstant().toEpochMilli()
    private fun state(type: ConsentType): DocumentState = when (type) { ConsentType.PERSONAL_DATA -> pd; ConsentType.ASSISTANT -> assistant; ConsentType.UNKNOWN -> error("Unknown consent fixture") }
    /**
     * Stored versions are cut to 64 characters. A full list drops the value and sets overflow.
     */
    private fun record(values: MutableList<String>, version: String) { if (values.size < MAX_EVIDENCE) values += version.take(64) else overflow = true }
    /**
     * A valid version has 1..64 characters drawn from ASCII letters, digits, '.', '_' and '-'.
     */
    private fun validateVersion(version: String) { require(version.length in 1..64 && version.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it in "._-" }) { "Invalid consent fixture version" } }
    private companion object { const val MAX_EVIDENCE = 128 }
}
