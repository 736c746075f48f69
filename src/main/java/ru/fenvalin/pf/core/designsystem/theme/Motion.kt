package ru.fenvalin.pf.core.designsystem.theme

import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * True when the system animations-off flag is set
 * (`Settings.Global.animator_duration_scale == 0`); false if it can't be read.
 *
 * The flag is read once per context and remembered.
 */
@Composable
fun rememberReducedMotion(): Boolean {
    val context = LocalContext.current
    // Keyed on context; a later settings change isn't picked up until the context changes.
    return remember(context) {
        runCatching {
            // Only exactly 0 counts; a 0.5 scale still animates.
            Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f,
            ) == 0f
        }.getOrDefault(false)
    }
}
