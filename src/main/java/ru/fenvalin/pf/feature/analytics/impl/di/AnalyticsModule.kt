/*
 * Adds AnalyticsEntry to the Dagger multibound set of FeatureEntry implementations, so no
 * hand-written provider is needed.
 */
package ru.fenvalin.pf.feature.analytics.impl.di

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import ru.fenvalin.pf.core.navigation.FeatureEntry

@Module
abstract class AnalyticsModule {
    @Binds @IntoSet
    abstract fun entry(impl: AnalyticsEntry): FeatureEntry
}
