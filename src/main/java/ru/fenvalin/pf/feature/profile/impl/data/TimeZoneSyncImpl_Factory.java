/*
 * Produces TimeZoneSyncImpl objects from a Context, the TimeZoneChecker, the session repository
 * and a DeviceZone. The providers are held as given and are queried only inside get(), which hands
 * the four results to newInstance for a new TimeZoneSyncImpl each time.
 */
package ru.fenvalin.pf.feature.profile.impl.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.feature.auth.api.SessionRepository;

public final class TimeZoneSyncImpl_Factory implements Factory<TimeZoneSyncImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<TimeZoneChecker> checkerProvider;

  private final Provider<SessionRepository> sessionProvider;

  private final Provider<DeviceZone> deviceZoneProvider;

  public TimeZoneSyncImpl_Factory(Provider<Context> contextProvider,
      Provider<TimeZoneChecker> checkerProvider, Provider<SessionRepository> sessionProvider,
      Provider<DeviceZone> deviceZoneProvider) {
    this.contextProvider = contextProvider;
    this.checkerProvider = checkerProvider;
    this.sessionProvider = sessionProvider;
    this.deviceZoneProvider = deviceZoneProvider;
  }

  @Override
  public TimeZoneSyncImpl get() {
    // The four values are fetched in parameter order; a failure in any provider aborts before the
    // sync object exists.
    return newInstance(contextProvider.get(), checkerProvider.get(), sessionProvider.get(), deviceZoneProvider.get());
  }

  public static TimeZoneSyncImpl_Factory create(Provider<Context> contextProvider,
      Provider<TimeZoneChecker> checkerProvider, Provider<SessionRepository> sessionProvider,
      Provider<DeviceZone> deviceZoneProvider) {
    return new TimeZoneSyncImpl_Factory(contextProvider, checkerProvider, sessionProvider, deviceZoneProvider);
  }

  /**
   * Direct construction path that skips the providers.
   */
  public static TimeZoneSyncImpl newInstance(Context context, TimeZoneChecker checker,
      SessionRepository session, DeviceZone deviceZone) {
    return new TimeZoneSyncImpl(context, checker, session, deviceZone);
  }
}
