/*
 * Holds two Dagger modules that register AvailabilityViewModel in maps keyed by its class, one
 * holding the instance and one holding a marker.
 */
package ru.fenvalin.pf.feature.availability.impl.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AvailabilityViewModel_HiltModules {
  private AvailabilityViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the injected view model into a map of ViewModel values, under a class key that is
     * resolved lazily from the class name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AvailabilityViewModel.class)
    public abstract ViewModel binds(
        AvailabilityViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Puts true under the same class key in a separate map; only the key's presence matters, not
     * the value.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AvailabilityViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
