package ru.fenvalin.pf.core.designsystem.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** App colour roles; the light and dark schemes are in PfColors.kt, in this parameter order. */
@Immutable
class PfColorScheme(
    val bg: Color,
    val surface: Color,
    val nav: Color,
    val border: Color,
    val borderStrong: Color,
    val text: Color,
    val textMuted: Color,
    val textFaint: Color,
    val accent: Color,
    val accentSoft: Color,
    val onAccent: Color,
    val onText: Color,
    val positive: Color,
    val positiveSoft: Color,
    val infoSoft: Color,
    val info: Color,
    val warningSoft: Color,
    val warning: Color,
    val sheet: Color,
    val scrim: Color,
    val isDark: Boolean,
    val danger: Color = if (isDark) Color(0xFFF08A8A) else Color(0xFFC62828),
)
