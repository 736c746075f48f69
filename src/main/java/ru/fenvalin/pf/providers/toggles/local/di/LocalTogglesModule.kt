package ru.fenvalin.pf.providers.toggles.local.di

import dagger.Binds
import dagger.Module
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.toggles.FlagOverrides
import ru.fenvalin.pf.providers.toggles.local.LocalFeatureFlags

/**
 * Binds the local flag store to **both** toggle contracts.
 * Injecting `FeatureFlags` reads it; injecting `FlagOverrides` writes it.
 */
@Module
abstract class LocalTogglesModule {

    @Binds
    abstract fun flags(impl: LocalFeatureFlags): FeatureFlags

    /**
     * Both contracts resolve to LocalFeatureFlags; writes through FlagOverrides are visible to
     * FeatureFlags readers only if that class is scoped to one instance.
     */
    @Binds
    abstract fun overrides(impl: LocalFeatureFlags): FlagOverrides
}
