package ru.fenvalin.pf.feature.analytics.api

import kotlinx.serialization.Serializable
import ru.fenvalin.pf.core.api.model.AnalyticsParams

/**
 * The route keys of the analytics feature.
 */
object AnalyticsRoutes {
    /** The analytics home screen. */
    @Serializable
    data object Home

    /**
     * The analytics screen for a picked period, carrying its [params].
     */
    @Serializable
    data class Period(val params: AnalyticsParams)
}
