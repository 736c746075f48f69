/*
 * Dagger module that binds AvailabilityScreensImpl as AvailabilityScreens, so injectors of the
 * interface receive the @Inject-constructed class.
 */
package ru.fenvalin.pf.feature.availability.impl.di

import dagger.Binds
import dagger.Module
import ru.fenvalin.pf.feature.availability.impl.ui.AvailabilityScreens
import ru.fenvalin.pf.feature.availability.impl.ui.AvailabilityScreensImpl

/**
 * Wires [AvailabilityScreens] to its implementation.
 */
@Module
abstract class AvailabilityModule {
    @Binds
    abstract fun screens(impl: AvailabilityScreensImpl): AvailabilityScreens
}
