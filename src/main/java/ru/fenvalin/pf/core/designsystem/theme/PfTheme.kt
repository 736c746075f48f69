/*
 * Picks one of two colour schemes from the dark flag, provides it to descendants through
 * LocalPfColors, and maps four of its roles onto a Material 3 scheme so Material components follow
 * the same palette. Composables then read colours through PfTheme.colors, which returns whatever
 * the nearest provider set. Dimensions, type and easing are fixed singletons that do not change
 * with dark mode and need no provider.
 */
package ru.fenvalin.pf.core.designsystem.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable

/** The app theme: [DarkPfColors] when [dark], else [LightPfColors]. */
@Composable
fun PfTheme(dark: Boolean, content: @Composable () -> Unit) {
    val colors = if (dark) DarkPfColors else LightPfColors
    // Only primary, onPrimary, background and surface are set; every other Material role keeps the
    // library default of the light or dark base scheme.
    val material = if (dark) {
        darkColorScheme(primary = colors.accent, onPrimary = colors.onAccent, background = colors.bg, surface = colors.surface)
    } else {
        lightColorScheme(primary = colors.accent, onPrimary = colors.onAccent, background = colors.bg, surface = colors.surface)
    }
    // The custom scheme is provided around MaterialTheme, so content sees both LocalPfColors and
    // the Material colour scheme.
    CompositionLocalProvider(LocalPfColors provides colors) {
        MaterialTheme(colorScheme = material, content = content)
    }
}

object PfTheme {
    val colors: PfColorScheme
        @Composable @ReadOnlyComposable get() = LocalPfColors.current
    /**
     * One shared instance built from all defaults; nothing here swaps it per theme.
     */
    val dimens: PfDimens = PfDimens()
    val type: PfTypography get() = dimens.t
}

/** System bar insets. */
object PfInsets {
    val navigationBars: WindowInsets
        @Composable get() = WindowInsets.navigationBars
    val statusBars: WindowInsets
        @Composable get() = WindowInsets.statusBars
}

/** Easing curves. */
object PfMotion {
    /**
     * The four arguments are the control points x1, y1, x2, y2 of a curve running from (0,0) to
     * (1,1).
     */
    val standard: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
    val emphasizedDecelerate: Easing = CubicBezierEasing(0.05f, 0.7f, 0.1f, 1f)
}
