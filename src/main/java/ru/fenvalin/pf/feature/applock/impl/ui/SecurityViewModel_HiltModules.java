/*
 * Registers SecurityViewModel for Hilt under a lazy class key. BindsModule binds the view model
 * into the map of ViewModel instances, and KeyModule contributes a true flag under the same key to
 * a map of booleans.
 */
package ru.fenvalin.pf.feature.applock.impl.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SecurityViewModel_HiltModules {
  private SecurityViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SecurityViewModel.class)
    public abstract ViewModel binds(SecurityViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SecurityViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
