/*
 * Defines light and dark PfColorScheme palettes and exposes the active one through a
 * CompositionLocal that falls back to the light palette when nothing is provided.
 */
package ru.fenvalin.pf.core.designsystem.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The colors are passed by position, so each one's role comes from the order of PfColorScheme's
 * parameters; swapping two arguments silently swaps their roles.
 */
val LightPfColors = PfColorScheme(
    Color(0xFFF5F6F8), Color(0xFFFFFFFF),
    Color(0xFFFFFFFF), Color(0xFFE6E8EE),
    Color(0xFF767D93), Color(0xFF14213D),
    Color(0xFF5F6782), Color(0xFF687087),
    Color(0xFF3B5BDB), Color(0xFFEBEFFC),
    Color(0xFFFFFFFF), Color(0xFFFFFFFF),
    Color(0xFF237A4B), Color(0xFFE3F2EA),
    Color(0xFFEEF2FF), Color(0xFF2C3E8C),
    Color(0xFFFFF4E5), Color(0xFF8A4B0F),
    Color(0xFFFFFFFF), Color(0x7314213D),
    isDark = false,
)

/**
 * Keeps the same argument order as LightPfColors, so each slot lines up with its light
 * counterpart.
 */
val DarkPfColors = PfColorScheme(
    Color(0xFF0E111B), Color(0xFF181C2A),
    Color(0xFF141826), Color(0xFF262B3D),
    Color(0xFF666D86), Color(0xFFE8EAF2),
    Color(0xFFA0A6BA), Color(0xFF80869C),
    Color(0xFF7C93F0), Color(0xFF222A4A),
    Color(0xFF0E111B), Color(0xFF0E111B),
    Color(0xFF5CC990), Color(0xFF15321F),
    Color(0xFF1C2340), Color(0xFFBCC8F7),
    Color(0xFF33260F), Color(0xFFF2C27B),
    Color(0xFF0E111B), Color(0x99000000),
    isDark = true,
)

/**
 * Static local: providing a different scheme recomposes everything beneath the provider.
 */
val LocalPfColors = staticCompositionLocalOf { LightPfColors }
