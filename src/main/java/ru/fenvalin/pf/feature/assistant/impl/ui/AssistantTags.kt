/*
 * Defines constant string tags for the assistant chat, answer and consent elements, with one
 * builder for per-screen answer chip tags.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

import androidx.compose.runtime.Stable

@Stable
object AssistantTags {
    /**
     * Tags are dot-separated paths; a child element extends its parent's prefix, as
     * assistant.consent.checkbox does under assistant.consent.
     */
    const val CHAT = "assistant.chat"
    const val EMPTY = "assistant.chat.empty"
    const val RECOVERY = "assistant.chat.recovery"
    const val SEND_FAILED = "assistant.chat.send_failed"
    const val CONSENT = "assistant.consent"
    const val CONSENT_DOCUMENT = "assistant.consent.document"
    const val CONSENT_CHECKBOX = "assistant.consent.checkbox"
    const val CONSENT_SUBMIT = "assistant.consent.submit"
    const val CONSENT_REOPEN = "assistant.consent.reopen"
    const val CONSENT_LATER = "assistant.consent.later"
    const val CONSENT_BODY = "assistant.consent.body"
    const val CONSENT_INCLUDED_ITEM = "assistant.consent.included.item"
    const val CONSENT_EXCLUDED_ITEM = "assistant.consent.excluded.item"
    const val QUESTION = "assistant.question"
    const val NEW_INTENT = "assistant.chat.new_intent"
    const val ANSWER = "assistant.answer"
    const val ANSWER_GENERATING = "assistant.answer.generating"
    const val ANSWER_FAILED = "assistant.answer.failed"
    const val ANSWER_FAILED_RETRY = "assistant.answer.failed.retry"

    /**
     * Appends the screen to a fixed prefix, so screen "x" gives "assistant.answer.chip.x".
     */
    fun chip(screen: String) = "assistant.answer.chip.$screen"
}
