/*
 * Fills eleven dependency fields of a MainActivity from Dagger providers. The constructor or
 * create captures the providers once, without calling them. injectMembers then calls get on each
 * provider in a fixed order and passes each result to a matching static inject method, which
 * writes one field of the activity directly. No state is kept besides the providers, so one
 * injector can fill any number of activities.
 */
package ru.fenvalin.pf;

import dagger.MembersInjector;
import dagger.internal.Provider;

import java.util.Set;

import ru.fenvalin.pf.core.common.availability.ServiceGate;
import ru.fenvalin.pf.core.common.time.Clock;
import ru.fenvalin.pf.core.common.time.ReportZone;
import ru.fenvalin.pf.core.navigation.FeatureEntry;
import ru.fenvalin.pf.core.storage.AppPreferences;
import ru.fenvalin.pf.core.toggles.FeatureFlags;
import ru.fenvalin.pf.core.tracking.CrashContextSync;
import ru.fenvalin.pf.feature.applock.api.AppLock;
import ru.fenvalin.pf.feature.applock.impl.ui.AppLockScreens;
import ru.fenvalin.pf.feature.auth.api.SessionRepository;
import ru.fenvalin.pf.feature.availability.impl.ui.AvailabilityScreens;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Source of the FeatureEntry set; get is called afresh on every injectMembers call, so each
   * injection receives whatever the provider returns at that moment.
   */
  private final Provider<Set<FeatureEntry>> entriesProvider;

  private final Provider<SessionRepository> sessionProvider;

  private final Provider<AppLock> appLockProvider;

  private final Provider<AppLockScreens> appLockScreensProvider;

  private final Provider<ServiceGate> gateProvider;

  private final Provider<AvailabilityScreens> availabilityScreensProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<FeatureFlags> flagsProvider;

  private final Provider<CrashContextSync> crashContextProvider;

  private final Provider<Clock> clockProvider;

  private final Provider<ReportZone> reportZoneProvider;

  /**
   * Stores each provider without calling it or checking it for null; a null provider fails only
   * later, when injectMembers calls get on it.
   */
  public MainActivity_MembersInjector(Provider<Set<FeatureEntry>> entriesProvider,
      Provider<SessionRepository> sessionProvider, Provider<AppLock> appLockProvider,
      Provider<AppLockScreens> appLockScreensProvider, Provider<ServiceGate> gateProvider,
      Provider<AvailabilityScreens> availabilityScreensProvider,
      Provider<AppPreferences> preferencesProvider, Provider<FeatureFlags> flagsProvider,
      Provider<CrashContextSync> crashContextProvider, Provider<Clock> clockProvider,
      Provider<ReportZone> reportZoneProvider) {
    this.entriesProvider = entriesProvider;
    this.sessionProvider = sessionProvider;
    this.appLockProvider = appLockProvider;
    this.appLockScreensProvider = appLockScreensProvider;
    this.gateProvider = gateProvider;
    this.availabilityScreensProvider = availabilityScreensProvider;
    this.preferencesProvider = preferencesProvider;
    this.flagsProvider = flagsProvider;
    this.crashContextProvider = crashContextProvider;
    this.clockProvider = clockProvider;
    this.reportZoneProvider = reportZoneProvider;
  }

  /**
   * Static factory that passes its arguments, in the same order, to the constructor and returns
   * the new object typed as MembersInjector.
   */
  public static MembersInjector<MainActivity> create(
      Provider<Set<FeatureEntry>> entriesProvider,
      Provider<SessionRepository> sessionProvider, Provider<AppLock> appLockProvider,
      Provider<AppLockScreens> appLockScreensProvider, Provider<ServiceGate> gateProvider,
      Provider<AvailabilityScreens> availabilityScreensProvider,
      Provider<AppPreferences> preferencesProvider, Provider<FeatureFlags> flagsProvider,
      Provider<CrashContextSync> crashContextProvider, Provider<Clock> clockProvider,
      Provider<ReportZone> reportZoneProvider) {
    return new MainActivity_MembersInjector(entriesProvider, sessionProvider, appLockProvider, appLockScreensProvider, gateProvider, availabilityScreensProvider, preferencesProvider, flagsProvider, crashContextProvider, clockProvider, reportZoneProvider);
  }

  /**
   * Resolves and assigns the fields one after another, from entries to reportZone. If any get
   * throws, the exception leaves this method, the fields set before it keep their new values, and
   * the rest keep their earlier ones.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectEntries(instance, entriesProvider.get());
    injectSession(instance, sessionProvider.get());
    injectAppLock(instance, appLockProvider.get());
    injectAppLockScreens(instance, appLockScreensProvider.get());
    injectGate(instance, gateProvider.get());
    injectAvailabilityScreens(instance, availabilityScreensProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectFlags(instance, flagsProvider.get());
    injectCrashContext(instance, crashContextProvider.get());
    injectClock(instance, clockProvider.get());
    injectReportZone(instance, reportZoneProvider.get());
  }

  /**
   * Writes the field directly, so MainActivity must declare entries with access open to this
   * package; a null set is stored as it is, with no check.
   */
  public static void injectEntries(MainActivity instance, Set<FeatureEntry> entries) {
    instance.entries = entries;
  }

  /**
   * Each static inject method sets exactly one field and can be called alone to replace that one
   * dependency without touching the others.
   */
  public static void injectSession(MainActivity instance, SessionRepository session) {
    instance.session = session;
  }

  public static void injectAppLock(MainActivity instance, AppLock appLock) {
    instance.appLock = appLock;
  }

  public static void injectAppLockScreens(MainActivity instance, AppLockScreens appLockScreens) {
    instance.appLockScreens = appLockScreens;
  }

  public static void injectGate(MainActivity instance, ServiceGate gate) {
    instance.gate = gate;
  }

  public static void injectAvailabilityScreens(MainActivity instance,
      AvailabilityScreens availabilityScreens) {
    instance.availabilityScreens = availabilityScreens;
  }

  public static void injectPreferences(MainActivity instance, AppPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectFlags(MainActivity instance, FeatureFlags flags) {
    instance.flags = flags;
  }

  public static void injectCrashContext(MainActivity instance, CrashContextSync crashContext) {
    instance.crashContext = crashContext;
  }

  public static void injectClock(MainActivity instance, Clock clock) {
    instance.clock = clock;
  }

  /**
   * Last assignment made by injectMembers, so when that method returns normally all eleven fields
   * have been set.
   */
  public static void injectReportZone(MainActivity instance, ReportZone reportZone) {
    instance.reportZone = reportZone;
  }
}
