/*
 * Bundles MockConfigModule into a Dagger module by including it, with no bindings of its own.
 */
package ru.fenvalin.pf.mock.di;

import dagger.Module;

@Module(
        includes = MockConfigModule.class
)
public final class HiltWrapper_MockConfigModule {
}
