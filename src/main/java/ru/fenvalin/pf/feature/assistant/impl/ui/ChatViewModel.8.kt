package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.lifecycle.ViewModel
import ru.fenvalin.pf.core.api.model.AnswerEvent
import ru.fenvalin.pf.core.api.model.AnswerStatus
import ru.fenvalin.pf.core.api.model.AssistantLimit
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.Message
import ru.fenvalin.pf.core.api.model.MessageRole
import ru.fenvalin.pf.core.api.model.answerRetryable
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.tracking.Events
import ru.fenvalin.pf.core.tracking.Tracker

// Applies answer events to the chat state, maps stored messages to chat items, removes
// duplicate items and holds the pending consent request types.
class ChatViewModel(
    private val tracker: Tracker,
) : ViewModel() {
    private var acceptanceRevision: Long = 0L
    private var replacementRevision: Long = 0L

    private sealed interface PendingConsentRequest {
        data object Ask : PendingConsentRequest

        data class Retry(
            val answerId: String,
        ) : PendingConsentRequest
    }

    private data class PendingTerminal(
        val quotaRevision: Long,
        val acceptanceRevision: Long,
        val replacementRevision: Long,
    )

    companion object {
        /**
         * An index at or past the end adds one new block at the end rather than padding. With [a,
         * b], index 1 and "x" gives [a, bx], while index 5 gives [a, b, x].
         */
        fun appendChunk(
            blocks: List<Block>,
            index: Int,
            text: String,
        ): List<Block> =
            if (index >= blocks.size) {
                blocks + Block.text(text)
            } else {
                blocks.mapIndexed { i, block ->
                    if (i == index) {
                        // A block with null text is extended as if it were empty.
                        Block.text((block.text ?: "") + text)
                    } else {
                        block
                    }
                }
            }
    }

    /**
     * Only the answer whose id matches changes. If none matches, the items stay the same, but
     * tracking and the quota update still run.
     */
    private fun applyEvent(
        state: ChatUiState,
        answerId: String,
        event: AnswerEvent,
        updateQuota: Boolean,
    ): ChatUiState {
        val items =
            state.items.map { item ->
                if (item !is ChatItem.Answer || item.id != answerId) {
                    return@map item
                }
                // BlockAdded keeps only the blocks before its index, so three blocks with index 1
                // become the first block plus the new one. Error clears blocks and chips, so only
                // the failure text remains.
                when (event) {
                    is AnswerEvent.Snapshot ->
                        item.copy(
                            status = event.event.status.effective,
                            blocks = event.event.blocks,
                            chips = event.event.chips,
                            source = event.event.source,
                            currency = event.event.currency,
                        )
                    is AnswerEvent.Chunk -> item.copy(blocks = appendChunk(item.blocks, event.event.index, event.event.text))
                    is AnswerEvent.BlockAdded ->
                        item.copy(
                            blocks =
                                item.blocks.take(event.event.index) +
                                    event.event.block,
                        )
                    is AnswerEvent.Source -> item.copy(source = event.event)
                    is AnswerEvent.ChipAdded -> item.copy(chips = item.chips + event.event)
                    is AnswerEvent.Done -> item.copy(status = AnswerStatus.COMPLETE)
                    is AnswerEvent.Error ->
                        item.copy(
                            status = AnswerStatus.FAILED,
                            blocks = emptyList(),
                            chips = emptyList(),
                            text = event.event.text.presentText(),
                            retryable = answerRetryable(event.event.code, event.event.retryable),
                            presentation = event.event.presentation,
                            rawCode = event.event.rawCode,
                        )
                    is AnswerEvent.Unknown -> item
                }
            }
        // When updateQuota is false, both limit and knownRemaining are kept. A null limit stays
        // null, but knownRemaining below still takes the event's remaining value.
        val limit: AssistantLimit? =
            if (updateQuota) {
                when (event) {
                    is AnswerEvent.Done -> state.limit?.copy(event.event.remainingLimit)
                    is AnswerEvent.Error -> state.limit?.copy(event.event.remainingLimit)
                    else -> state.limit
                }
            } else {
                state.limit
            }
        // Tracking fires on every Done or Error passed in, whether or not the quota is updated.
        if (event is AnswerEvent.Done) {
            tracker.track(Events.ASSISTANT_ANSWER_DONE, mapOf("charged" to event.event.charged.toString()))
        }
        if (event is AnswerEvent.Error) {
            tracker.track(Events.ASSISTANT_ANSWER_FAILED, mapOf("code" to event.event.code.code))
        }
        return state.copy(
            items = items,
            limit = limit,
            knownRemaining =
                if (updateQuota) {
                    when (event) {
                        is AnswerEvent.Done -> event.event.remainingLimit
                        is AnswerEvent.Error -> event.event.remainingLimit
                        else -> state.knownRemaining
                    }
                } else {
                    state.knownRemaining
                },
        )
    }

    private fun toItem(m: Message): ChatItem? =
        when (m.role) {
            MessageRole.USER -> ChatItem.Question(m.id, m.createdAt, m.text ?: "")
            MessageRole.ASSISTANT -> {
                // A message with no status is shown as failed. knownFailure stays false for it, so
                // it is never retryable and carries no raw code.
                val status = m.status?.effective ?: AnswerStatus.FAILED
                // The effective status decides what is shown; the stored status decides retry and raw code.
                val shownFailure = status == AnswerStatus.FAILED
                val knownFailure = m.status == AnswerStatus.FAILED
                ChatItem.Answer(
                    id = m.id,
                    createdAt = m.createdAt,
                    status = status,
                    blocks = m.blocks.orEmpty(),
                    chips = m.chips.orEmpty(),
                    source = m.source,
                    text = (if (shownFailure) m.errorText else null).presentText(),
                    retryable = knownFailure && answerRetryable(m.errorCode, m.retryable),
                    currency = m.currency,
                    presentation = if (shownFailure) m.errorPresentation else ErrorPresentation(),
                    rawCode = if (knownFailure) m.errorRawCode else null,
                )
            }
            // Messages of unknown role give no chat item.
            MessageRole.UNKNOWN -> null
        }

    /**
     * Blank or whitespace-only text counts as absent, so an empty failure text is never set.
     */
    private fun String?.presentText(): String? = this?.takeUnless { it.isBlank() }

    /**
     * Keeps the first item for each id and leaves the order of the kept items unchanged.
     */
    private fun List<ChatItem>.distinctById(): List<ChatItem> {
        val seen = HashSet<String>()
        return filter { seen.add(it.id) }
    }
}
