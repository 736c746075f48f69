/*
 * Holds the in-memory assistant conversation: questions, answers keyed by id, daily usage counts
 * and the off-topic policy. Each Answer is an append-only event log. Its status and error fields
 * are updated as events arrive, and version is bumped so observers can follow along. Snapshots and
 * messages are rebuilt from that log on demand, and history pairs each question with its latest
 * answer that has not been replaced.
 */
package ru.fenvalin.pf.mock

import java.time.LocalDate
import java.time.OffsetDateTime
import kotlinx.coroutines.flow.MutableStateFlow
import ru.fenvalin.pf.core.api.model.AnswerErrorCode
import ru.fenvalin.pf.core.api.model.AnswerEvent
import ru.fenvalin.pf.core.api.model.AnswerSnapshotEvent
import ru.fenvalin.pf.core.api.model.AnswerSource
import ru.fenvalin.pf.core.api.model.AnswerStatus
import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.Chip
import ru.fenvalin.pf.core.api.model.Message
import ru.fenvalin.pf.core.api.model.MessageRole
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.mock.domain.DataChanges

class AssistantStore(
    val changes: DataChanges = DataChanges()
) {
    val questions = ArrayList<Message>()
    val answers = linkedMapOf<String, Answer>()
    val usage = hashMapOf<LocalDate, Int>()
    internal val offTopic = AssistantOffTopicPolicy()

    fun clear() {
        questions.clear(); answers.clear(); usage.clear(); offTopic.clear()
    }

    fun history(): List<Message> = buildList {
        questions.forEach { q ->
            add(q)
            // answers is insertion-ordered, so lastOrNull picks the most recently added answer for
            // this question that was not replaced, and a question with no such answer appears
            // alone.
            answers.values.lastOrNull { it.questionId == q.id && !it.replaced }?.let { add(it.toMessage()) }
        }
    }

    class Answer(
        val id: String,
        val questionId: String,
        val createdAt: OffsetDateTime,
        val transferMode: TransferMode = TransferMode.WITH,
        val changes: DataChanges? = null
    ) {
        /**
         * Passed to changes.restamp when a Source event is turned into a snapshot.
         */
        @Volatile var calculatedOn: Long = 0
        val log = ArrayList<AnswerEvent>()
        val version = MutableStateFlow(0)
        var status = AnswerStatus.GENERATING
        var errorCode: AnswerErrorCode? = null
        var errorText: String? = null
        var errorPresentation = ErrorPresentation()
        var retryable: Boolean? = null
        var charged: Boolean? = null
        var replaced = false
        /**
         * When retryable was never set by an Error event, only MODEL_ERROR failures may be
         * retried, and a replaced answer can never be retried.
         */
        val retryAllowed get() = !replaced && status == AnswerStatus.FAILED && (retryable ?: (errorCode == AnswerErrorCode.MODEL_ERROR))

        /**
         * Synchronized with snapshot so a snapshot never sees a half-applied event; Done and Error
         * also fix the final status.
         */
        @Synchronized fun append(event: AnswerEvent) {
            log += event
            when (event) {
                is AnswerEvent.Done -> { status = AnswerStatus.COMPLETE; charged = event.event.charged }
                is AnswerEvent.Error -> {
                    status = AnswerStatus.FAILED
                    errorCode = event.event.code
                    errorText = event.event.text
                    errorPresentation = event.event.presentation
                    retryable = event.event.retryable
                }
                else -> Unit
            }
            // version equals the number of logged events, so a collector can tell how many events
            // it has already seen.
            version.value = log.size
        }

        /**
         * Rebuilds the whole answer from the start of the log on every call and returns the log
         * size that the snapshot reflects.
         */
        @Synchronized fun snapshot(): Pair<AnswerSnapshotEvent, Int> {
            val blocks = mutableListOf<Block>()
            val chips = mutableListOf<Chip>()
            var source: AnswerSource? = null
            log.forEach { event ->
                when (event) {
                    is AnswerEvent.Chunk -> if (event.event.index < blocks.size) blocks[event.event.index] =
                        Block.text((blocks[event.event.index].text ?: "") + event.event.text) else blocks += Block.text(
                        event.event.text
                    )
                    is AnswerEvent.BlockAdded -> blocks += event.event.block
                    is AnswerEvent.Source -> source = changes?.restamp(
                        event.event,
                        calculatedOn
                    ) ?: event.event
                    is AnswerEvent.ChipAdded -> chips += event.event
                    else -> Unit
                }
            }
            return AnswerSnapshotEvent(
                status,
                if (status == AnswerStatus.FAILED) emptyList() else blocks,
                chips,
                source
            ) to log.size
        }

        fun toMessage(): Message {
            val snapshot = snapshot().first
            return Message(
                id,
                MessageRole.ASSISTANT,
                status = status,
                errorCode = errorCode,
                errorText = errorText,
                retryable = retryable,
                errorUserMessage = errorPresentation.userMessage,
                errorSeverity = errorPresentation.severity,
                charged = charged.takeIf { status == AnswerStatus.COMPLETE },
                blocks = snapshot.blocks,
                chips = snapshot.chips.takeIf { status == AnswerStatus.COMPLETE },
                source = snapshot.source.takeIf { status == AnswerStatus.COMPLETE },
                createdAt = createdAt
            )
        }
    }
}
