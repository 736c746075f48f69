/*
 * Hosts the Compose UI. onCreate hands the injected dependencies to PfApp and wires two callbacks
 * into the crash context. Hilt_MainActivity's inject() fills the fields when the context becomes
 * available, which is before this onCreate body runs, so they are set by the time they are read
 * here. crumb() turns each shown session state into a breadcrumb before it reaches
 * CrashContextSync.
 */
package ru.fenvalin.pf

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ReportZone
import ru.fenvalin.pf.core.designsystem.theme.LocalPfClock
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.core.storage.AppPreferences
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.tracking.Breadcrumb
import ru.fenvalin.pf.core.tracking.CrashContextSync
import ru.fenvalin.pf.feature.applock.api.AppLock
import ru.fenvalin.pf.feature.applock.impl.ui.AppLockScreens
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.api.SessionState
import ru.fenvalin.pf.feature.availability.impl.ui.AvailabilityScreens
import ru.fenvalin.pf.ui.PfApp

/** The one activity: shows [PfApp] and reports its screens and sessions to the crash context. */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var entries: Set<@JvmSuppressWildcards FeatureEntry>
    @Inject lateinit var session: SessionRepository
    @Inject lateinit var appLock: AppLock
    @Inject lateinit var appLockScreens: AppLockScreens
    @Inject lateinit var gate: ServiceGate
    @Inject lateinit var availabilityScreens: AvailabilityScreens
    @Inject lateinit var preferences: AppPreferences
    @Inject lateinit var flags: FeatureFlags
    @Inject lateinit var crashContext: CrashContextSync
    @Inject lateinit var clock: Clock
    @Inject lateinit var reportZone: ReportZone

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Screens read the app's clock (shifted in a debug build), whose zone is the report zone.
            CompositionLocalProvider(LocalPfClock provides clock) {
                // onScreenOpened is passed as a method reference. onSessionShown wraps crumb(), so
                // an Unknown state reaches the crash context as null.
                PfApp(
                    entries, session, appLock, appLockScreens, gate, availabilityScreens, preferences, flags,
                    onScreenOpened = crashContext::onScreenOpened,
                    onSessionShown = { crashContext.onSessionShown(it.crumb()) },
                )
            }
        }
    }

    /**
     * isBlank also covers whitespace: SignedIn with userId "" or "  " yields PENDING_USER, and
     * only a non-blank id yields SIGNED_IN.
     */
    private fun SessionState.crumb(): Breadcrumb.SessionCrumb? = when (this) {
        SessionState.Unknown -> null
        SessionState.SignedOut -> Breadcrumb.SessionCrumb.SIGNED_OUT
        is SessionState.SignedIn ->
            if (userId.isBlank()) Breadcrumb.SessionCrumb.PENDING_USER else Breadcrumb.SessionCrumb.SIGNED_IN
    }
}
