/*
 * Factory for KeyModule's boolean map entry. get() and provide() both delegate to
 * KeyModule.provide(), and create() hands out one shared instance.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AiConsentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AiConsentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AiConsentViewModel_HiltModules.KeyModule.provide();
  }

  // Class-initialization holder: the JVM builds INSTANCE once, on first access from create(), and
  // does it lazily.
  private static final class InstanceHolder {
    static final AiConsentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AiConsentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
