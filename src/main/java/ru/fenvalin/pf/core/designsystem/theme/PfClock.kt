package ru.fenvalin.pf.core.designsystem.theme

import androidx.compose.runtime.staticCompositionLocalOf
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.SystemClock

/**
 * The app-wide [Clock], exposed via CompositionLocal so date-sensitive
 * screens are testable. Defaults to the system clock.
 */
val LocalPfClock = staticCompositionLocalOf<Clock> { SystemClock() }
