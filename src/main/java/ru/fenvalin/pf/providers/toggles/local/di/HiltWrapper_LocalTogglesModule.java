/*
 * Empty Dagger module whose only effect is including LocalTogglesModule's bindings.
 */
package ru.fenvalin.pf.providers.toggles.local.di;

import dagger.Module;

@Module(includes = {LocalTogglesModule.class})
public final class HiltWrapper_LocalTogglesModule {
}
