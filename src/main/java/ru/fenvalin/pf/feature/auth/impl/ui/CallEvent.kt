/*
 * The outcomes of the call step: signed in, consent needed, new user, or registration closed.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

internal sealed interface CallEvent {
    data object SignedIn : CallEvent
    data object ConsentRequired : CallEvent
    data object NewUser : CallEvent
    data object RegistrationClosed : CallEvent
}
