/*
 * Supplies a CrashReporter through AppModule.INSTANCE.crashReporter.
 */
package ru.fenvalin.pf.di;

import java.util.Set;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.tracking.CrashReporter;

/**
 * Receives every CrashReporter in the multibound set and lets AppModule.crashReporter turn them
 * into the single CrashReporter; an empty set is passed through unchanged.
 */
public final class AppModule_CrashReporterFactory implements Factory<CrashReporter> {
  private final Provider<Set<CrashReporter>> providersProvider;

  public AppModule_CrashReporterFactory(Provider<Set<CrashReporter>> providersProvider) {
    this.providersProvider = providersProvider;
  }

  @Override
  public CrashReporter get() {
    return crashReporter(providersProvider.get());
  }

  public static AppModule_CrashReporterFactory create(Provider<Set<CrashReporter>> providersProvider) {
    return new AppModule_CrashReporterFactory(providersProvider);
  }

  /**
   * Static form taking the set directly; a null result throws NullPointerException rather than
   * being returned.
   */
  public static CrashReporter crashReporter(Set<CrashReporter> providers) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.crashReporter(providers));
  }
}
