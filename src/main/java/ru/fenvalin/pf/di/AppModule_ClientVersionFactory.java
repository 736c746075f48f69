/*
 * Supplies a ClientVersion through AppModule.INSTANCE.clientVersion.
 */
package ru.fenvalin.pf.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.fenvalin.pf.core.common.availability.ClientVersion;

/**
 * Holds no state, so create() hands out one shared instance from InstanceHolder, which the JVM
 * initializes on first use.
 */
public final class AppModule_ClientVersionFactory implements Factory<ClientVersion> {
  @Override
  public ClientVersion get() {
    return clientVersion();
  }

  public static AppModule_ClientVersionFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ClientVersion clientVersion() {
    // A null from AppModule.clientVersion throws NullPointerException here instead of reaching a
    // caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.clientVersion());
  }

  private static final class InstanceHolder {
    static final AppModule_ClientVersionFactory INSTANCE = new AppModule_ClientVersionFactory();
  }
}
