/*
 * The states the call step can be in, one at a time.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

internal enum class CallPhase { WAITING, CHECKING, EXPIRED, LOCKED, OFFLINE, ERROR }
