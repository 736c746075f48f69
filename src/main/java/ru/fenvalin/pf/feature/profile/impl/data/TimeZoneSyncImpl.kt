/*
 * Keeps the profile time zone checked: a receiver for system time-zone change broadcasts runs a
 * check, and the session state is collected so that signing in checks and signing out clears. Both
 * run on one scope on Dispatchers.Default. Because of the SupervisorJob, one failed check does not
 * cancel the session collector or later checks.
 */
package ru.fenvalin.pf.feature.profile.impl.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.api.SessionState
import ru.fenvalin.pf.feature.profile.api.TimeZoneSync

/**
 * Сверяет зону при каждом входе и при каждой смене зоны устройства; при выходе чистит
 * запомненные зоны через [TimeZoneChecker.signedOut].
 */
@Singleton
internal class TimeZoneSyncImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val checker: TimeZoneChecker,
    private val session: SessionRepository,
    private val deviceZone: DeviceZone,
) : TimeZoneSync {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun start() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The cached default zone is reset before the check, so the checker reads the new
                // device zone rather than the stale one.
                deviceZone.reset()
                scope.launch { checker.check() }
            }
        }
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_TIMEZONE_CHANGED))
        scope.launch {
            session.state.collect { state ->
                when (state) {
                    is SessionState.SignedIn -> checker.check()
                    SessionState.SignedOut -> checker.signedOut()
                    // An undecided session does nothing until it becomes signed in or signed out.
                    SessionState.Unknown -> Unit
                }
            }
        }
    }
}
