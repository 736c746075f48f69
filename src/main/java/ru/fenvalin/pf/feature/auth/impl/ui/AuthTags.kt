/*
 * Defines the string tags for the auth screens and their controls, grouped by screen: phone entry,
 * call verification, consent, registration closed and account deleted. Each control tag is its
 * screen's tag plus a dot and a suffix, so a tag's prefix shows which screen it belongs to.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

internal object AuthTags {
    const val PHONE = "auth.phone"
    const val PHONE_INPUT = "auth.phone.input"
    const val PHONE_CONSENT = "auth.phone.consent"
    const val PHONE_NOTICE = "auth.phone.notice"
    const val PHONE_AGE = "auth.phone.age"
    const val PHONE_DOCUMENT = "auth.phone.document"
    const val PHONE_DOCUMENT_REFRESH = "auth.phone.document_refresh"
    const val PHONE_RESTART = "auth.phone.restart"
    const val PHONE_SUBMIT = "auth.phone.submit"
    const val CALL = "auth.call"
    const val CALL_DIAL = "auth.call.dial"
    const val CALL_RETRY = "auth.call.retry"
    const val CALL_CHANGE_NUMBER = "auth.call.change_number"
    const val CALL_WAIT = "auth.call.wait"
    const val CONSENT = "auth.consent"
    const val CONSENT_TERMS = "auth.consent.terms"
    const val CONSENT_PRIVACY = "auth.consent.privacy"
    const val CONSENT_CHECKBOX = "auth.consent.checkbox"
    const val CONSENT_SUBMIT = "auth.consent.submit"
    const val CLOSED = "auth.closed"
    const val CLOSED_BACK = "auth.closed.back"
    const val DELETED = "auth.deleted"
    const val DELETED_DONE = "auth.deleted.done"
}
