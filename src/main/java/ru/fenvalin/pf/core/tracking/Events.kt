/*
 * Holds the product events the app tracks as shared constants, each an Event built from a fixed
 * snake_case name, so every caller reports an event under one spelling.
 */
package ru.fenvalin.pf.core.tracking

/** The product events the app tracks. */
object Events {
    val AUTH_CALL_STARTED = Event("auth_call_started")
    val OPERATIONS_FEED_OPENED = Event("operations_feed_opened")
    val STATEMENTS_UPLOAD_STARTED = Event("statements_upload_started")
    val ANALYTICS_REGULAR_DISMISSED = Event("analytics_regular_dismissed")
    /**
     * The assistant's events follow one chat: opening it, sending a question, an answer that
     * finishes or fails, and granting data consent.
     */
    val ASSISTANT_OPENED = Event("assistant_opened")
    val ASSISTANT_QUESTION_SENT = Event("assistant_question_sent")
    val ASSISTANT_ANSWER_DONE = Event("assistant_answer_done")
    val ASSISTANT_ANSWER_FAILED = Event("assistant_answer_failed")
    val ASSISTANT_CONSENT_GRANTED = Event("assistant_consent_granted")
}
