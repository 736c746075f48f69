package ru.fenvalin.pf.core.navigation

import androidx.navigation.NavGraphBuilder

/** Фича, которая регистрирует свои экраны в NavHost приложения. */
interface FeatureEntry {
    /** Registers this feature's destinations; they navigate through [navigator]. */
    fun NavGraphBuilder.install(navigator: Navigator)
}
