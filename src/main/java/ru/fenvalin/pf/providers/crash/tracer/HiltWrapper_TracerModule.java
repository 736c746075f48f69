/*
 * Empty Dagger module whose only effect is including TracerModule's bindings.
 */
package ru.fenvalin.pf.providers.crash.tracer;

import dagger.Module;

@Module(includes = {TracerModule.class})
public final class HiltWrapper_TracerModule {
}
