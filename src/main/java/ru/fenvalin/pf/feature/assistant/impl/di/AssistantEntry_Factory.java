/*
 * Builds AssistantEntry objects for Dagger. Each get() pulls a FeatureFlags from the stored
 * provider and passes it to the AssistantEntry constructor through newInstance(). create() wraps a
 * provider for later use, and newInstance() also accepts an already-resolved FeatureFlags.
 */
package ru.fenvalin.pf.feature.assistant.impl.di;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.toggles.FeatureFlags;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AssistantEntry_Factory implements Factory<AssistantEntry> {
  private final Provider<FeatureFlags> flagsProvider;

  public AssistantEntry_Factory(Provider<FeatureFlags> flagsProvider) {
    this.flagsProvider = flagsProvider;
  }

  @Override
  public AssistantEntry get() {
    return newInstance(flagsProvider.get());
  }

  public static AssistantEntry_Factory create(Provider<FeatureFlags> flagsProvider) {
    return new AssistantEntry_Factory(flagsProvider);
  }

  public static AssistantEntry newInstance(FeatureFlags flags) {
    return new AssistantEntry(flags);
  }
}
