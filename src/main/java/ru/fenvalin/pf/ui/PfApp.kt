package ru.fenvalin.pf.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.designsystem.components.LocalSuppressPopups
import ru.fenvalin.pf.core.designsystem.components.PfTabBar
import ru.fenvalin.pf.core.designsystem.components.pfMainTabs
import ru.fenvalin.pf.core.designsystem.components.pfTestRoot
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.core.navigation.NavControllerNavigator
import ru.fenvalin.pf.core.storage.AppPreferences
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.toggles.Flag
import ru.fenvalin.pf.feature.analytics.api.AnalyticsRoutes
import ru.fenvalin.pf.feature.applock.api.AppLock
import ru.fenvalin.pf.feature.applock.api.LockState
import ru.fenvalin.pf.feature.applock.impl.ui.AppLockScreens
import ru.fenvalin.pf.feature.assistant.api.AssistantRoutes
import ru.fenvalin.pf.feature.assistant.impl.ui.AssistantAvailabilityPolicy
import ru.fenvalin.pf.feature.assistant.impl.ui.LocalAssistantAvailability
import ru.fenvalin.pf.feature.auth.api.AuthRoutes
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.api.SessionState
import ru.fenvalin.pf.feature.availability.impl.ui.AvailabilityScreens
import ru.fenvalin.pf.feature.operations.api.OperationsRoutes
import ru.fenvalin.pf.feature.profile.api.ProfileRoutes
import ru.fenvalin.pf.feature.statements.api.StatementsRoutes

/** Routes opened by the bottom tabs, in tab order. */
private val tabRoutes = listOf<Any>(OperationsRoutes.Feed, AnalyticsRoutes.Home, AssistantRoutes.Chat(), ProfileRoutes.Home)

/**
 * App root: applies the theme chosen in [preferences] (or the system one) and composes the
 * app's layers, with a blocking availability overlay on top while [gate] is not open.
 */
@Composable
fun PfApp(
    entries: Set<FeatureEntry>,
    session: SessionRepository,
    appLock: AppLock,
    appLockScreens: AppLockScreens,
    gate: ServiceGate,
    availabilityScreens: AvailabilityScreens,
    preferences: AppPreferences,
    flags: FeatureFlags,
    onScreenOpened: (String?) -> Unit,
    onSessionShown: (SessionState) -> Unit = {},
) {
    // Until the preference emits, null falls back to the system theme.
    val theme by preferences.theme.collectAsStateWithLifecycle(null)
    val dark = when (theme) {
        "dark" -> true
        "light" -> false
        else -> isSystemInDarkTheme()
    }
    PfTheme(dark) {
    // Unknown is the initial value, which keeps the startup lock layer up until the repository
    // emits.
    val sessionState by session.state.collectAsStateWithLifecycle(SessionState.Unknown)
    val lockState by appLock.state.collectAsStateWithLifecycle()
    LaunchedEffect(sessionState) {
        onSessionShown(sessionState)
    }
    // Whether app-lock setup is in progress; survives configuration changes.
    val setupAfterRegister = rememberSaveable { mutableStateOf(false) }
    // The setup flag is cleared as soon as the lock settles into Locked or Unlocked.
    LaunchedEffect(lockState) {
        if (lockState is LockState.Locked || lockState is LockState.Unlocked) {
            setupAfterRegister.value = false
        }
    }

    // The layers stay composed underneath; while the gate isn't open an overlay blocks them.
    val gateState by gate.state.collectAsStateWithLifecycle()
    val reopened by gate.reopened.collectAsStateWithLifecycle()
    // Any gate state other than Open blocks, not only known closed states.
    val blocked = gateState != ServiceGate.State.Open

    Box(modifier = Modifier
        .fillMaxSize()
        .background(PfTheme.colors.bg)
        .pfTestRoot()) {
        // Rebuilds the layers each time the gate reopens.
        key(reopened) {
            // Popups are suppressed while blocked, or when an outer layer already suppresses them.
            val suppressPopups = blocked || LocalSuppressPopups.current
            CompositionLocalProvider(LocalSuppressPopups provides suppressPopups) {
                val startup = sessionState is SessionState.Unknown
                // Right after registration the passcode setup comes first; the statement upload
                // waits until the lock has settled.
                if (sessionState is SessionState.SignedIn && lockState is LockState.NotConfigured && session.justRegistered) {
                    setupAfterRegister.value = true
                }
                // While the session is still Unknown the app-lock layer is chosen with an empty
                // body, so neither the auth nor the main layer composes before the first real
                // session state arrives.
                val locked = lockState is LockState.Locked || startup || setupAfterRegister.value
                when {
                    locked -> LayerScope("app-lock") {
                        // No breadcrumb is reported during startup, only once the lock screens are
                        // actually drawn.
                        if (!startup) {
                            LayerBreadcrumb(
                                if (setupAfterRegister.value) APP_LOCK_SETUP else APP_LOCK_UNLOCK,
                                onScreenOpened,
                            )
                            if (setupAfterRegister.value) appLockScreens.Setup {} else appLockScreens.Unlock()
                        }
                    }

                    sessionState is SessionState.SignedOut -> {
                        AuthLayer(entries, session, onScreenOpened)
                    }

                    else -> LayerScope("main") {
                        // Breadcrumbs pause while the availability overlay is shown; the current
                        // screen is reported again when it goes away.
                        MainLayer(
                            entries,
                            session,
                            flags,
                            userId = sessionState.userId.orEmpty(),
                            onScreenOpened = onScreenOpened,
                            active = !blocked,
                        )
                    }
                }
            }
        }

        if (blocked) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    // Swallows all pointer input so the content underneath can't be used while blocked.
                    .pointerInput(Unit) {
                        awaitPointerEventScope {
                            while (true) {
                                // Changes are consumed on the Main pass, after the overlay's own
                                // buttons have handled them; the loop ends only when this box
                                // leaves composition.
                                val event = awaitPointerEvent(PointerEventPass.Main)
                                event.changes.forEach { it.consume() }
                            }
                        }
                    },
            ) {
                LayerScope("availability") {
                    LayerBreadcrumb(
                        if (gateState is ServiceGate.State.UpdateRequired) AVAILABILITY_UPDATE else AVAILABILITY_MAINTENANCE,
                        onScreenOpened,
                    )
                    availabilityScreens.Content(gateState, onScreenOpened)
                }
            }
        }
    }
    }
}

@Composable
internal fun AuthLayer(
    entries: Set<FeatureEntry>,
    session: SessionRepository,
    onScreenOpened: (String?) -> Unit,
) {
    val controller = rememberNavController()
    ScreenBreadcrumbs(controller, onScreenOpened)
    val navigator = remember(controller) { NavControllerNavigator(controller) }
    // Remembered so the sign-out reason is consumed once per entry into this layer, not on every
    // recomposition.
    val reason = remember { session.consumeSignOutReason() }
    NavHost(controller, AuthRoutes.Phone(reason)) {
        entries.forEach { with(it) { install(navigator) } }
    }
}

/**
 * Reports the route pattern of every destination [controller] navigates to via [onScreenOpened],
 * but only while [active]. On becoming active again the current destination is reported once.
 */
@Composable
private fun ScreenBreadcrumbs(
    controller: NavHostController,
    onScreenOpened: (String?) -> Unit,
    active: Boolean = true,
) {
    // Read through state holders so the listener, registered once per controller, always sees the
    // latest active flag and callback.
    val activeState = rememberUpdatedState(active)
    val onScreenOpenedState = rememberUpdatedState(onScreenOpened)
    DisposableEffect(controller) {
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            if (activeState.value) onScreenOpenedState.value(destination.route)
        }
        controller.addOnDestinationChangedListener(listener)
        onDispose { controller.removeOnDestinationChangedListener(listener) }
    }
    // Destinations reached while inactive weren't reported; report the current one on the
    // inactive -> active edge.
    val wasActive = remember { mutableStateOf(active) }
    // wasActive starts equal to active, so the first composition doesn't report on top of the
    // listener's report of the current destination.
    LaunchedEffect(active) {
        if (active && !wasActive.value) {
            controller.currentDestination?.let { onScreenOpenedState.value(it.route) }
        }
        wasActive.value = active
    }
}

/**
 * Reports [routePattern] once when a layer without its own NavHost enters composition.
 */
@Composable
internal fun LayerBreadcrumb(
    routePattern: String,
    onScreenOpened: (String?) -> Unit,
) {
    // Keyed on Unit, so a different routePattern while this stays composed is not reported again.
    LaunchedEffect(Unit) { onScreenOpened(routePattern) }
}

@Composable
internal fun MainLayer(
    entries: Set<FeatureEntry>,
    session: SessionRepository,
    flags: FeatureFlags,
    userId: String,
    onScreenOpened: (String?) -> Unit,
    active: Boolean,
    modifier: Modifier = Modifier,
) {
    // A new controller and back stack is created whenever this layer re-enters composition,
    // including after the gate reopens.
    val controller = rememberNavController()
    ScreenBreadcrumbs(controller, onScreenOpened, active)
    val navigator = remember(controller) { NavControllerNavigator(controller) }

    // Right after registration, opens the statement upload once per signed-in user.
    LaunchedEffect(userId) {
        // The just-registered marker is consumed first, so it is cleared even when the upload flag
        // is off; swapping the operands would leave it pending.
        if (session.consumeJustRegistered() && flags.isEnabled(Flag.STATEMENTS_UPLOAD)) {
            controller.navigate(StatementsRoutes.Upload(true))
        }
    }

    val navBackStackEntry by controller.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    // The assistant tab is hidden while the assistant is switched off.
    val assistantPolicy: AssistantAvailabilityPolicy = viewModel {
        // The initializer runs only when the ViewModel is first created in its owner; later flag
        // changes don't reach an existing policy.
        AssistantAvailabilityPolicy(flags.isEnabled(Flag.ASSISTANT))
    }
    val assistantAvailable by assistantPolicy.enabled.collectAsStateWithLifecycle()
    val visibleTabs = pfMainTabs.filter { assistantAvailable || it.id != "assistant" }
    // Index 2 is the assistant route in tabRoutes; this filter must drop the same entry as the
    // pfMainTabs filter so visibleTabRoutes[i] stays the route of visibleTabs[i].
    val visibleTabRoutes = tabRoutes.filterIndexed { index, _ -> assistantAvailable || index != 2 }
    val activeTab = when {
        currentDestination == null -> -1
        // Feed and analytics come before the assistant tab, so their indices don't shift when it
        // is hidden.
        currentDestination.hasRoute(OperationsRoutes.Feed::class) -> 0
        currentDestination.hasRoute(AnalyticsRoutes.Home::class) -> 1
        // The chat highlights the assistant tab only when opened from the feed.
        currentDestination.hasRoute(AssistantRoutes.Chat::class) -> {
            val previous = controller.previousBackStackEntry?.destination
            when {
                // With the assistant tab hidden, indexOfFirst gives -1, which also hides the tab
                // bar.
                previous?.hasRoute(OperationsRoutes.Feed::class) == true ->
                    visibleTabs.indexOfFirst { it.id == "assistant" }
                else -> -1
            }
        }
        // Profile moves from index 3 to 2 when the assistant tab is hidden, so its index is looked
        // up.
        currentDestination.hasRoute(ProfileRoutes.Home::class) -> {
            visibleTabs.indexOfFirst { it.id == "profile" }
        }
        else -> -1
    }

    // The tab bar is shown only on destinations that map to a tab.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        CompositionLocalProvider(LocalAssistantAvailability provides assistantPolicy) {
            NavHost(controller, startDestination = OperationsRoutes.Feed, modifier = Modifier.weight(1f)) {
                entries.forEach { with(it) { install(navigator) } }
            }
        }
        // -1 means the destination maps to no tab, so the bar is not shown.
        if (activeTab >= 0) {
            PfTabBar(
                visibleTabs,
                activeTab,
                { index -> if (index != activeTab) navigator.openTab(visibleTabRoutes[index]) },
            )
        }
    }
}

private const val APP_LOCK_SETUP = "AppLock.Setup"
private const val APP_LOCK_UNLOCK = "AppLock.Unlock"
private const val AVAILABILITY_MAINTENANCE = "Availability.Maintenance"
private const val AVAILABILITY_UPDATE = "Availability.Update"
