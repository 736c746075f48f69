/*
 * Registers ResultViewModel with Hilt. BindsModule contributes the view model as a ViewModel map
 * entry keyed lazily by its class, and KeyModule adds a constant true under that same key to a
 * boolean map.
 */
package ru.fenvalin.pf.feature.statements.impl.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt-glue для [ru.fenvalin.pf.feature.statements.impl.ui.ResultViewModel].
 */
public final class ResultViewModel_HiltModules {
  /**
   * The private constructors keep these holders from being instantiated; Dagger calls the static
   * provide method without an instance.
   */
  private ResultViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ResultViewModel.class)
    public abstract ViewModel binds(ResultViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ResultViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
