/*
 * Empty Dagger module whose only effect is including LogTrackingModule's bindings.
 */
package ru.fenvalin.pf.providers.tracking.log;

import dagger.Module;

@Module(includes = {LogTrackingModule.class})
public final class HiltWrapper_LogTrackingModule {
}
