/*
 * Supplies a MinVersionCheck through AppModule.INSTANCE.minVersionCheck.
 */
package ru.fenvalin.pf.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.common.availability.ClientVersion;
import ru.fenvalin.pf.core.common.availability.ServiceGate;
import ru.fenvalin.pf.core.toggles.FeatureFlags;
import ru.fenvalin.pf.core.toggles.MinVersionCheck;

/**
 * get() resolves Context, FeatureFlags, ClientVersion and ServiceGate in that order and hands them
 * to AppModule.minVersionCheck. Each of the four providers is queried on every get(), so any
 * unscoped dependency is resolved again per call.
 */
public final class AppModule_MinVersionCheckFactory implements Factory<MinVersionCheck> {
  private final Provider<Context> contextProvider;

  private final Provider<FeatureFlags> flagsProvider;

  private final Provider<ClientVersion> versionProvider;

  private final Provider<ServiceGate> gateProvider;

  /**
   * Each Provider has a distinct type, so passing them in the wrong order does not compile.
   */
  public AppModule_MinVersionCheckFactory(Provider<Context> contextProvider, Provider<FeatureFlags> flagsProvider, Provider<ClientVersion> versionProvider, Provider<ServiceGate> gateProvider) {
    this.contextProvider = contextProvider;
    this.flagsProvider = flagsProvider;
    this.versionProvider = versionProvider;
    this.gateProvider = gateProvider;
  }

  @Override
  public MinVersionCheck get() {
    return minVersionCheck(contextProvider.get(), flagsProvider.get(), versionProvider.get(), gateProvider.get());
  }

  public static AppModule_MinVersionCheckFactory create(Provider<Context> contextProvider, Provider<FeatureFlags> flagsProvider, Provider<ClientVersion> versionProvider, Provider<ServiceGate> gateProvider) {
    return new AppModule_MinVersionCheckFactory(contextProvider, flagsProvider, versionProvider, gateProvider);
  }

  /**
   * Static form for callers that already hold all four dependencies; a null from the module throws
   * NullPointerException.
   */
  public static MinVersionCheck minVersionCheck(Context context, FeatureFlags flags, ClientVersion version, ServiceGate gate) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.minVersionCheck(context, flags, version, gate));
  }
}
