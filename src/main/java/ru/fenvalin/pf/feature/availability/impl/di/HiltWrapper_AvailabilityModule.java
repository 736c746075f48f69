/*
 * Empty Dagger module whose only role is including AvailabilityModule's bindings.
 */
package ru.fenvalin.pf.feature.availability.impl.di;

@dagger.Module(includes = AvailabilityModule.class)
public final class HiltWrapper_AvailabilityModule {}
