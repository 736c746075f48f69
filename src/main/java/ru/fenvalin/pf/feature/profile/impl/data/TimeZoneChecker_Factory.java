/*
 * Assembles a TimeZoneChecker from ten dependencies: the profile API, the session, three zone
 * stores, wall and elapsed clocks, the device and report zones, and a boot counter. The
 * constructor and create() only store the providers. get() resolves every provider in turn and
 * passes the values, in constructor order, to newInstance, which calls the TimeZoneChecker
 * constructor. Apart from the providers, nothing is kept between calls, so each get() yields a new
 * checker.
 */
package ru.fenvalin.pf.feature.profile.impl.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.ProfileApi;
import ru.fenvalin.pf.core.common.time.Clock;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.common.time.ReportZone;
import ru.fenvalin.pf.feature.auth.api.SessionRepository;

public final class TimeZoneChecker_Factory implements Factory<TimeZoneChecker> {
  private final Provider<ProfileApi> profileApiProvider;

  private final Provider<SessionRepository> sessionProvider;

  private final Provider<PendingZoneStore> storeProvider;

  private final Provider<Clock> clockProvider;

  /**
   * The field is typed as the DeviceZone abstraction, so the provider decides which implementation
   * arrives.
   */
  private final Provider<DeviceZone> deviceZoneProvider;

  private final Provider<ReportZone> reportZoneProvider;

  private final Provider<KnownZoneStore> knownStoreProvider;

  /**
   * Supplies the ZoneSyncStateStore, which is passed eighth to TimeZoneChecker as retryStore.
   */
  private final Provider<ZoneSyncStateStore> retryStoreProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  private final Provider<BootCounter> bootCounterProvider;

  /**
   * Keeps the providers without calling them, so creating this factory triggers no dependency
   * lookups.
   */
  public TimeZoneChecker_Factory(Provider<ProfileApi> profileApiProvider,
      Provider<SessionRepository> sessionProvider, Provider<PendingZoneStore> storeProvider,
      Provider<Clock> clockProvider, Provider<DeviceZone> deviceZoneProvider,
      Provider<ReportZone> reportZoneProvider, Provider<KnownZoneStore> knownStoreProvider,
      Provider<ZoneSyncStateStore> retryStoreProvider, Provider<ElapsedClock> elapsedClockProvider,
      Provider<BootCounter> bootCounterProvider) {
    this.profileApiProvider = profileApiProvider;
    this.sessionProvider = sessionProvider;
    this.storeProvider = storeProvider;
    this.clockProvider = clockProvider;
    this.deviceZoneProvider = deviceZoneProvider;
    this.reportZoneProvider = reportZoneProvider;
    this.knownStoreProvider = knownStoreProvider;
    this.retryStoreProvider = retryStoreProvider;
    this.elapsedClockProvider = elapsedClockProvider;
    this.bootCounterProvider = bootCounterProvider;
  }

  @Override
  public TimeZoneChecker get() {
    // Resolves the ten providers from left to right; if one throws, the later ones are never asked
    // and no checker is built.
    return newInstance(profileApiProvider.get(), sessionProvider.get(), storeProvider.get(), clockProvider.get(), deviceZoneProvider.get(), reportZoneProvider.get(), knownStoreProvider.get(), retryStoreProvider.get(), elapsedClockProvider.get(), bootCounterProvider.get());
  }

  public static TimeZoneChecker_Factory create(Provider<ProfileApi> profileApiProvider,
      Provider<SessionRepository> sessionProvider, Provider<PendingZoneStore> storeProvider,
      Provider<Clock> clockProvider, Provider<DeviceZone> deviceZoneProvider,
      Provider<ReportZone> reportZoneProvider, Provider<KnownZoneStore> knownStoreProvider,
      Provider<ZoneSyncStateStore> retryStoreProvider, Provider<ElapsedClock> elapsedClockProvider,
      Provider<BootCounter> bootCounterProvider) {
    return new TimeZoneChecker_Factory(profileApiProvider, sessionProvider, storeProvider, clockProvider, deviceZoneProvider, reportZoneProvider, knownStoreProvider, retryStoreProvider, elapsedClockProvider, bootCounterProvider);
  }

  /**
   * Builds a checker from values that are already resolved, bypassing the providers, for a caller
   * that holds the dependencies directly.
   */
  public static TimeZoneChecker newInstance(ProfileApi profileApi, SessionRepository session,
      PendingZoneStore store, Clock clock, DeviceZone deviceZone, ReportZone reportZone,
      KnownZoneStore knownStore, ZoneSyncStateStore retryStore, ElapsedClock elapsedClock,
      BootCounter bootCounter) {
    return new TimeZoneChecker(profileApi, session, store, clock, deviceZone, reportZone, knownStore, retryStore, elapsedClock, bootCounter);
  }
}
