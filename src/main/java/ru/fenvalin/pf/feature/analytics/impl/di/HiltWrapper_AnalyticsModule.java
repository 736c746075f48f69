/*
 * Empty Dagger module that exists only to include AnalyticsModule's bindings.
 */
package ru.fenvalin.pf.feature.analytics.impl.di;

@dagger.Module(
    includes = AnalyticsModule.class
)
public final class HiltWrapper_AnalyticsModule {
}
