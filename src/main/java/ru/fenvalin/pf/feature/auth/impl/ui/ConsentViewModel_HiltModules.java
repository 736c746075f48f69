/*
 * Registers ConsentViewModel in Dagger maps keyed lazily by its class: BindsModule puts the
 * instance under the ViewModel type, and KeyModule adds a true entry under the same key.
 */
package ru.fenvalin.pf.feature.auth.impl.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConsentViewModel_HiltModules {
  /**
   * Private constructor, since the class only groups the two modules.
   */
  private ConsentViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConsentViewModel.class)
    public abstract ViewModel binds(ConsentViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConsentViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
