/*
 * Records bounded evidence from local mock clients in one immutable State held in a
 * MutableStateFlow, and every recording method replaces that state through update, so concurrent
 * calls never drop each other's change. Counters go through increment, key sets through fits and
 * boundedAdd, and the refusal methods store a deadline that later probe or reopen calls compare
 * against, so a refusal must come first. snapshot reads the state once, merges set sizes and
 * caller-supplied counters into a per-metric count map, and evaluates the predicates. Input past
 * MAX_EVIDENCE entries or MAX_TOKEN characters is dropped and sets the overflow flag, which never
 * clears.
 */
package ru.fenvalin.pf.mock

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Bounded UI-transition evidence recorded by local mock clients: call counts,
 * bounded key sets, refusal deadlines and deadline comparisons. Anything past
 * the bounds is dropped and flagged as overflow.
 */
internal class MockUiEvidence {

    /**
     * Immutable value that each update lambda copies. Because MutableStateFlow.update may rerun
     * its lambda when another thread wins the race, every lambda here only builds a new State and
     * has no side effects. The Exact and NotEarly flags start true and only ever turn false.
     */
    private data class State(
        val counts: Map<Metric, Int> = emptyMap(),
        val askKeys: Set<String> = emptySet(),
        val retryKeys: Set<String> = emptySet(),
        val retryTargets: Set<String> = emptySet(),
        val uploadKeys: Set<String> = emptySet(),
        val details: Map<String, String> = emptyMap(),
        val detailsChecked: Int = 0,
        val categoriesChecked: Int = 0,
        val detailsExact: Boolean = true,
        val categoryExact: Boolean = true,
        val phoneResponses: Int = 0,
        val phoneExpiry: Long? = null,
        val phoneFresh: Boolean = false,
        val phoneWaitLabels: Set<String> = emptySet(),
        val maintenanceDeadline: Long? = null,
        val maintenanceNotEarly: Boolean = true,
        val streamDeadline: Long? = null,
        val streamReopens: Int = 0,
        val streamNotEarly: Boolean = true,
        val restoredUploadKey: String? = null,
        val uploadKeyFresh: Boolean = true,
        val uploadKeyRetained: Boolean = false,
        val overflow: Boolean = false,
    )

    /**
     * Read-only result of snapshot, with one count for every Metric and one entry for every
     * Predicate.
     */
    data class Snapshot(
        val counts: Map<Metric, Int>,
        val predicates: Map<Predicate, Boolean>,
        val overflow: Boolean,
    )

    private val state = MutableStateFlow(State())

    /**
     * A second restore, even with the same key, counts as overflow. A key over MAX_TOKEN is stored
     * as null and also sets overflow. Each restore resets the retained flag, so retainedUploadKey
     * has to be called again afterwards.
     */
    fun restoredUploadKey(key: String) {
        state.update {
            it.copy(
                restoredUploadKey = key.takeIf { value -> value.length <= MAX_TOKEN },
                uploadKeyRetained = false,
                overflow = it.overflow ||
                        key.length > MAX_TOKEN ||
                        it.restoredUploadKey != null,
            )
        }
    }

    /**
     * True only when a restored key exists and equals key, so a null key or a call before any
     * restore gives false.
     */
    fun retainedUploadKey(key: String?) {
        state.update {
            it.copy(
                uploadKeyRetained = it.restoredUploadKey != null &&
                        it.restoredUploadKey == key,
            )
        }
    }

    /**
     * Counts are stored capped at 129, one above MAX_EVIDENCE, so overflow still shows in the
     * count. For example, 128 becomes 129 and sets overflow, and a later call computes 130 but
     * still stores 129.
     */
    private fun increment(before: State, metric: Metric): State {
        val next = (before.counts[metric] ?: 0) + 1
        return before.copy(
            counts = before.counts + (metric to next.coerceAtMost(129)),
            overflow = before.overflow || next > MAX_EVIDENCE,
        )
    }

    /**
     * fits is checked on the set before this key is added, so a key that is already present never
     * counts as overflow.
     */
    internal fun ask(key: String) = state.update {
        val incremented = increment(it, Metric.ASKS)
        incremented.copy(
            askKeys = incremented.askKeys.boundedAdd(key),
            overflow = incremented.overflow || !incremented.askKeys.fits(key),
        )
    }

    /**
     * The key and the target are bounded separately, so either one can be dropped while the other
     * is still added.
     */
    internal fun retry(key: String, target: String) = state.update {
        val incremented = increment(it, Metric.RETRIES)
        incremented.copy(
            retryKeys = incremented.retryKeys.boundedAdd(key),
            retryTargets = incremented.retryTargets.boundedAdd(target),
            overflow = incremented.overflow ||
                    !incremented.retryKeys.fits(key) ||
                    !incremented.retryTargets.fits(target),
        )
    }

    /**
     * uploadKeyFresh turns false for good once any upload reuses the key restored at that moment.
     * An upload made before any restore compares against null and stays fresh.
     */
    internal fun upload(key: String) = state.update {
        val incremented = increment(it, Metric.UPLOADS)
        incremented.copy(
            uploadKeys = incremented.uploadKeys.boundedAdd(key),
            uploadKeyFresh = incremented.uploadKeyFresh &&
                    key != incremented.restoredUploadKey,
            overflow = incremented.overflow || !incremented.uploadKeys.fits(key),
        )
    }

    internal fun delete() = state.update { increment(it, Metric.DELETES) }

    internal fun dismiss() = state.update { increment(it, Metric.DISMISSALS) }

    internal fun detailRequest() = state.update { increment(it, Metric.DETAILS) }

    internal fun categoryRequest() = state.update { increment(it, Metric.CATEGORIES) }

    /**
     * The returned value is remembered per id for category to compare with later. A new id is
     * accepted only while fewer than MAX_EVIDENCE ids are stored, and a known id is overwritten.
     * detailsChecked is not capped; the check against it uses the value before this call, so the
     * 129th call sets overflow.
     */
    internal fun details(id: String, requested: String, returned: String) = state.update {
        val accepted = id.length <= MAX_TOKEN && returned.length <= MAX_TOKEN &&
                (id in it.details || it.details.size < MAX_EVIDENCE)
        it.copy(
            details = if (accepted) it.details + (id to returned) else it.details,
            detailsChecked = it.detailsChecked + 1,
            detailsExact = it.detailsExact && requested == returned,
            overflow = it.overflow || !accepted || it.detailsChecked >= MAX_EVIDENCE,
        )
    }

    /**
     * Compares with the value that details last stored for id. An id that details never saw looks
     * up null, which is not equal to requested, so categoryExact becomes false.
     */
    internal fun category(id: String, requested: String) = state.update {
        it.copy(
            categoriesChecked = it.categoriesChecked + 1,
            categoryExact = it.categoryExact && it.details[id] == requested,
            overflow = it.overflow || it.categoriesChecked >= MAX_EVIDENCE,
        )
    }

    /**
     * PHONE_TTL is overwritten with the latest ttlSeconds instead of being incremented. phoneFresh
     * looks only at the response just before this one, so the first response always leaves it
     * false.
     */
    internal fun phoneResult(
        ttlSeconds: Int,
        expiryMillis: Long,
        waitLabels: Set<String> = emptySet(),
    ) = state.update {
        val previous = it.phoneExpiry
        it.copy(
            counts = it.counts + (Metric.PHONE_TTL to ttlSeconds),
            phoneResponses = it.phoneResponses + 1,
            phoneExpiry = expiryMillis,
            phoneFresh = previous != null && expiryMillis > previous,
            phoneWaitLabels = waitLabels
                .filter(WAIT_TIME::matches)
                .take(2)
                .toSet(),
            overflow = it.overflow || it.phoneResponses >= MAX_EVIDENCE,
        )
    }

    /**
     * Checks the label against the labels kept from the latest phoneResult only.
     */
    fun phoneWaitMatches(label: String): Boolean =
        label.matches(WAIT_TIME) && label in state.value.phoneWaitLabels

    /**
     * For example, now 10_000 and retrySeconds 30 give a deadline of 40_000. A null now stores a
     * null deadline and sets maintenanceNotEarly false for good.
     */
    internal fun maintenanceRefusal(nowMillis: Long?, retrySeconds: Long) =
        state.update {
            val deadline = nowMillis?.plus(retrySeconds * MILLIS_PER_SECOND)
            it.copy(
                maintenanceDeadline = deadline,
                maintenanceNotEarly = it.maintenanceNotEarly && nowMillis != null,
            )
        }

    /** Counts a probe only once a maintenance deadline is known. */
    internal fun personalDataRead(nowMillis: Long?) =
        state.update {
            // Returns the state unchanged when there is no deadline, including after a refusal
            // with a null time. A probe at 39_999 against a deadline of 40_000 clears the flag.
            val deadline = it.maintenanceDeadline ?: return@update it
            increment(it, Metric.MAINTENANCE_PROBES).copy(
                maintenanceNotEarly =
                it.maintenanceNotEarly && nowMillis != null && nowMillis >= deadline,
            )
        }

    /**
     * Same arithmetic as maintenanceRefusal, applied to the stream deadline.
     */
    internal fun streamRefusal(nowMillis: Long?, retrySeconds: Long) =
        state.update {
            val deadline = nowMillis?.plus(retrySeconds * MILLIS_PER_SECOND)
            it.copy(
                streamDeadline = deadline,
                streamNotEarly = it.streamNotEarly && nowMillis != null,
            )
        }

    internal fun streamOpening(nowMillis: Long?) = state.update {
        // With no stream deadline the reopen is ignored. The reopen count is capped at 129, and
        // the 129th reopen sets overflow.
        val deadline = it.streamDeadline ?: return@update it
        it.copy(
            streamReopens = (it.streamReopens + 1).coerceAtMost(MAX_EVIDENCE + 1),
            streamNotEarly = it.streamNotEarly && nowMillis != null && nowMillis >= deadline,
            overflow = it.overflow || it.streamReopens >= MAX_EVIDENCE,
        )
    }

    /** Combines the recorded counts with the given counters and evaluates the predicates. */
    fun snapshot(questions: Int, answers: Int, offTopics: Int): Snapshot {
        // Reads state.value only once so that every count and predicate comes from one consistent
        // State.
        val state = state.value
        // Every Metric starts at 0, and the entries added later replace the set and counter
        // metrics with set sizes and the given arguments.
        val counts = Metric.entries.associateWith { state.counts[it] ?: 0 } +
                (Metric.ASK_KEYS to state.askKeys.size) +
                (Metric.RETRY_KEYS to state.retryKeys.size) +
                (Metric.RETRY_TARGETS to state.retryTargets.size) +
                (Metric.UPLOAD_KEYS to state.uploadKeys.size) +
                (Metric.QUESTIONS to questions) +
                (Metric.ANSWERS to answers) +
                (Metric.OFF_TOPICS to offTopics)
        // Each predicate needs at least one observation, so with no evidence it is false rather
        // than vacuously true. The two exact checks also need the request count to equal the
        // number of checks.
        val predicates = mapOf(
            Predicate.DETAILS_EXACT to (
                    state.detailsChecked > 0 &&
                            counts[Metric.DETAILS] == state.detailsChecked &&
                            state.detailsExact
                    ),
            Predicate.CATEGORY_EXACT to (
                    state.categoriesChecked > 0 &&
                            counts[Metric.CATEGORIES] == state.categoriesChecked &&
                            state.categoryExact
                    ),
            Predicate.PHONE_FRESH to (
                    state.phoneResponses > 1 && state.phoneFresh
                    ),
            Predicate.MAINTENANCE_NOT_EARLY to (
                    (counts[Metric.MAINTENANCE_PROBES] ?: 0) > 0 &&
                            state.maintenanceNotEarly
                    ),
            Predicate.STREAM_NOT_EARLY to (
                    state.streamReopens > 0 && state.streamNotEarly
                    ),
            Predicate.UPLOAD_KEY_FRESH to (
                    state.restoredUploadKey != null &&
                            state.uploadKeys.isNotEmpty() &&
                            state.uploadKeyFresh
                    ),
            Predicate.UPLOAD_KEY_RETAINED to state.uploadKeyRetained,
        )
        // The counters passed in are not stored, so their bound is checked here.
        val overflow = state.overflow ||
                listOf(questions, answers, offTopics).any { it > MAX_EVIDENCE }
        return Snapshot(counts, predicates, overflow)
    }

    /**
     * Each metric carries its own control name string, and snapshot reports every metric.
     */
    enum class Metric(val control: String) {
        ASKS("expect_assistant_asks"),
        ASK_KEYS("expect_assistant_ask_keys"),
        RETRIES("expect_assistant_retries"),
        RETRY_KEYS("expect_assistant_retry_keys"),
        RETRY_TARGETS("expect_assistant_retry_targets"),
        QUESTIONS("expect_assistant_questions"),
        ANSWERS("expect_assistant_answers"),
        OFF_TOPICS("expect_assistant_off_topics"),
        UPLOADS("expect_statement_upload_requests"),
        UPLOAD_KEYS("expect_statement_upload_keys"),
        DELETES("expect_statement_delete_requests"),
        DETAILS("expect_operation_details_requests"),
        CATEGORIES("expect_category_requests"),
        PHONE_TTL("expect_phone_ttl_seconds"),
        MAINTENANCE_PROBES("expect_maintenance_probes"),
        DISMISSALS("expect_analytics_dismiss_requests"),
    }

    /**
     * Each predicate carries its own control name string, and snapshot evaluates every predicate.
     */
    enum class Predicate(val control: String) {
        DETAILS_EXACT("expect_operation_details_timestamp_exact"),
        CATEGORY_EXACT("expect_category_timestamp_exact"),
        PHONE_FRESH("expect_phone_fresh_deadline"),
        MAINTENANCE_NOT_EARLY("expect_maintenance_probe_after_deadline"),
        STREAM_NOT_EARLY("expect_stream_reopen_after_deadline"),
        UPLOAD_KEY_FRESH("expect_statement_upload_key_fresh"),
        UPLOAD_KEY_RETAINED("expect_statement_pending_key_retained"),
    }

    private companion object {
        const val MAX_EVIDENCE = 128
        const val MAX_TOKEN = 256
        const val MILLIS_PER_SECOND = 1_000L
        /**
         * Matches 24-hour times from 00:00 to 23:59 with two-digit hours, so "9:30" does not
         * match.
         */
        val WAIT_TIME = Regex("""(?:[01][0-9]|2[0-3]):[0-5][0-9]""")

        /**
         * A value fits if it is at most MAX_TOKEN characters and is either already present or the
         * set still has room. For example, with 128 keys stored a repeated key fits but a new one
         * does not.
         */
        fun Set<String>.fits(value: String): Boolean =
            value.length <= MAX_TOKEN && (value in this || size < MAX_EVIDENCE)

        fun Set<String>.boundedAdd(value: String): Set<String> =
            if (fits(value)) this + value else this
    }
}
