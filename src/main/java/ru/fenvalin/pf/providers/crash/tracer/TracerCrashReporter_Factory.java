/*
 * Dagger factory that builds a TracerCrashReporter from a Boolean provider and reads that provider
 * again on every get call.
 */
package ru.fenvalin.pf.providers.crash.tracer;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TracerCrashReporter_Factory implements Factory<TracerCrashReporter> {
  private final Provider<Boolean> enabledProvider;

  public TracerCrashReporter_Factory(Provider<Boolean> enabledProvider) {
    this.enabledProvider = enabledProvider;
  }

  @Override
  public TracerCrashReporter get() {
    // The provided Boolean is unboxed into newInstance's boolean parameter, so a null from the
    // provider throws NullPointerException.
    return newInstance(enabledProvider.get());
  }

  public static TracerCrashReporter_Factory create(Provider<Boolean> enabledProvider) {
    return new TracerCrashReporter_Factory(enabledProvider);
  }

  public static TracerCrashReporter newInstance(boolean enabled) {
    return new TracerCrashReporter(enabled);
  }
}
