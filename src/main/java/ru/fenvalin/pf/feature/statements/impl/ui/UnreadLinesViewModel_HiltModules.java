/*
 * Makes UnreadLinesViewModel available through Hilt. BindsModule adds it to the map of ViewModel
 * bindings under a lazy class key, and KeyModule adds true under the same key to a map of
 * booleans, so both maps carry one entry for this class.
 */
package ru.fenvalin.pf.feature.statements.impl.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt-glue для [ru.fenvalin.pf.feature.statements.impl.ui.UnreadLinesViewModel].
 */
public final class UnreadLinesViewModel_HiltModules {
  private UnreadLinesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(UnreadLinesViewModel.class)
    public abstract ViewModel binds(UnreadLinesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(UnreadLinesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
