package ru.fenvalin.pf.core.storage.di;

import dagger.Module;

/**
 * Pulls StorageModule's bindings into the graph; this wrapper declares no bindings itself.
 */
@Module(includes = {StorageModule.class})
public final class HiltWrapper_StorageModule {
}
