/*
 * One-off events from the phone step; GoToCall is the only one.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

sealed interface PhoneEvent {
    data object GoToCall : PhoneEvent
}
