/*
 * Supplies a CrashContextSync through AppModule.INSTANCE.crashContext.
 */
package ru.fenvalin.pf.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.toggles.FeatureFlags;
import ru.fenvalin.pf.core.tracking.CrashContextSync;
import ru.fenvalin.pf.core.tracking.CrashReporter;

/**
 * get() resolves a CrashReporter and then FeatureFlags and passes both to AppModule.crashContext;
 * the module method runs on every get(), so sharing one CrashContextSync depends on scoping.
 */
public final class AppModule_CrashContextFactory implements Factory<CrashContextSync> {
  private final Provider<CrashReporter> reporterProvider;

  private final Provider<FeatureFlags> flagsProvider;

  public AppModule_CrashContextFactory(Provider<CrashReporter> reporterProvider, Provider<FeatureFlags> flagsProvider) {
    this.reporterProvider = reporterProvider;
    this.flagsProvider = flagsProvider;
  }

  @Override
  public CrashContextSync get() {
    return crashContext(reporterProvider.get(), flagsProvider.get());
  }

  public static AppModule_CrashContextFactory create(Provider<CrashReporter> reporterProvider, Provider<FeatureFlags> flagsProvider) {
    return new AppModule_CrashContextFactory(reporterProvider, flagsProvider);
  }

  /**
   * Static form taking both dependencies directly; a null from the module throws
   * NullPointerException.
   */
  public static CrashContextSync crashContext(CrashReporter reporter, FeatureFlags flags) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.crashContext(reporter, flags));
  }
}
