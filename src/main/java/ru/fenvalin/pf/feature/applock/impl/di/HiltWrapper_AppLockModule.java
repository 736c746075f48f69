/*
 * Empty Dagger module that exists only to include AppLockModule's bindings.
 */
package ru.fenvalin.pf.feature.applock.impl.di;

@dagger.Module(
    includes = AppLockModule.class
)
public final class HiltWrapper_AppLockModule {
}
