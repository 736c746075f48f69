package ru.fenvalin.pf.core.storage.di;

import dagger.Module;

/**
 * Pulls StorageBindings' bindings into the graph; this wrapper declares no bindings itself.
 */
@Module(includes = {StorageBindings.class})
public final class HiltWrapper_StorageBindings {
}
