/*
 * Fills the injected fields of PfApplication from providers handed in at construction.
 * injectMembers asks each provider for a value only at the moment of injection and passes it to a
 * static setter that assigns the field directly; those setters can also be called alone to set one
 * field. Fields are set in a fixed order, so if a provider's get() throws, the fields after it
 * stay unset.
 */
package ru.fenvalin.pf;

import dagger.MembersInjector;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.toggles.FeatureFlags;
import ru.fenvalin.pf.core.toggles.MinVersionCheck;
import ru.fenvalin.pf.core.tracking.CrashContextSync;
import ru.fenvalin.pf.core.tracking.CrashReporter;
import ru.fenvalin.pf.core.tracking.Tracker;
import ru.fenvalin.pf.feature.profile.api.TimeZoneSync;

public final class PfApplication_MembersInjector implements MembersInjector<PfApplication> {
  /**
   * Stored unresolved, so one injector can fill several instances, each asking every provider
   * again; whether they receive the same object depends on the binding's scope.
   */
  private final Provider<CrashReporter> crashReporterProvider;

  private final Provider<CrashContextSync> crashContextProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<FeatureFlags> flagsProvider;

  private final Provider<TimeZoneSync> timeZoneSyncProvider;

  private final Provider<MinVersionCheck> minVersionCheckProvider;

  public PfApplication_MembersInjector(Provider<CrashReporter> crashReporterProvider,
      Provider<CrashContextSync> crashContextProvider, Provider<Tracker> trackerProvider,
      Provider<FeatureFlags> flagsProvider, Provider<TimeZoneSync> timeZoneSyncProvider,
      Provider<MinVersionCheck> minVersionCheckProvider) {
    this.crashReporterProvider = crashReporterProvider;
    this.crashContextProvider = crashContextProvider;
    this.trackerProvider = trackerProvider;
    this.flagsProvider = flagsProvider;
    this.timeZoneSyncProvider = timeZoneSyncProvider;
    this.minVersionCheckProvider = minVersionCheckProvider;
  }

  /**
   * Same as the constructor, with the providers in the same order.
   */
  public static MembersInjector<PfApplication> create(
      Provider<CrashReporter> crashReporterProvider, Provider<CrashContextSync> crashContextProvider,
      Provider<Tracker> trackerProvider, Provider<FeatureFlags> flagsProvider,
      Provider<TimeZoneSync> timeZoneSyncProvider,
      Provider<MinVersionCheck> minVersionCheckProvider) {
    return new PfApplication_MembersInjector(crashReporterProvider, crashContextProvider, trackerProvider, flagsProvider, timeZoneSyncProvider, minVersionCheckProvider);
  }

  @Override
  public void injectMembers(PfApplication instance) {
    injectCrashReporter(instance, crashReporterProvider.get());
    injectCrashContext(instance, crashContextProvider.get());
    injectTracker(instance, trackerProvider.get());
    injectFlags(instance, flagsProvider.get());
    injectTimeZoneSync(instance, timeZoneSyncProvider.get());
    injectMinVersionCheck(instance, minVersionCheckProvider.get());
  }

  /**
   * Assigns directly with no null check, so the field must be visible from this package and a null
   * value is stored as is.
   */
  public static void injectCrashReporter(PfApplication instance, CrashReporter crashReporter) {
    instance.crashReporter = crashReporter;
  }

  public static void injectCrashContext(PfApplication instance, CrashContextSync crashContext) {
    instance.crashContext = crashContext;
  }

  public static void injectTracker(PfApplication instance, Tracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectFlags(PfApplication instance, FeatureFlags flags) {
    instance.flags = flags;
  }

  public static void injectTimeZoneSync(PfApplication instance, TimeZoneSync timeZoneSync) {
    instance.timeZoneSync = timeZoneSync;
  }

  public static void injectMinVersionCheck(PfApplication instance,
      MinVersionCheck minVersionCheck) {
    instance.minVersionCheck = minVersionCheck;
  }
}
