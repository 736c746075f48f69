/*
 * Registers HistoryViewModel with Hilt's view model maps. BindsModule puts the view model binding
 * into a map of ViewModel keyed by the class, and KeyModule puts a true flag under the same key
 * into a map of booleans.
 */
package ru.fenvalin.pf.feature.statements.impl.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt-glue для [ru.fenvalin.pf.feature.statements.impl.ui.HistoryViewModel].
 */
public final class HistoryViewModel_HiltModules {
  private HistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(HistoryViewModel.class)
    public abstract ViewModel binds(HistoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HistoryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
