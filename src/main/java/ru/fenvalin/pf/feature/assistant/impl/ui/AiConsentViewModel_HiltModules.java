/*
 * Registers AiConsentViewModel in two Hilt multibinding maps, both keyed lazily by its class.
 * BindsModule maps that key to the view model exposed as a ViewModel. KeyModule maps the same key
 * to a boolean.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AiConsentViewModel_HiltModules {
  private AiConsentViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AiConsentViewModel.class)
    public abstract ViewModel binds(AiConsentViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns true on every call, so this map entry carries no data beyond its key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AiConsentViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
