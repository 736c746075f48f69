/*
 * Builds ProfileViewModel from eleven dependencies spanning the profile, statements and assistant
 * APIs, app preferences, the session, the statements repository, feature flags, tracking, app
 * lock, the time zone checker and an elapsed clock. The constructor and create() only hold the
 * providers. get() resolves each one in parameter order and passes the results to newInstance,
 * which calls the view model constructor. Every get() therefore produces a separate view model,
 * while any sharing of the underlying dependencies is left to the providers.
 */
package ru.fenvalin.pf.feature.profile.impl.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.AssistantApi;
import ru.fenvalin.pf.core.api.ProfileApi;
import ru.fenvalin.pf.core.api.StatementsApi;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.storage.AppPreferences;
import ru.fenvalin.pf.core.toggles.FeatureFlags;
import ru.fenvalin.pf.core.tracking.Tracker;
import ru.fenvalin.pf.feature.applock.api.AppLock;
import ru.fenvalin.pf.feature.auth.api.SessionRepository;
import ru.fenvalin.pf.feature.profile.impl.data.TimeZoneChecker;
import ru.fenvalin.pf.feature.statements.api.StatementsRepository;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<ProfileApi> profileApiProvider;

  private final Provider<StatementsApi> statementsApiProvider;

  private final Provider<AssistantApi> assistantApiProvider;

  private final Provider<AppPreferences> preferencesProvider;

  private final Provider<SessionRepository> sessionProvider;

  private final Provider<StatementsRepository> statementsRepositoryProvider;

  /**
   * Feature flags reach the view model as a plain dependency; this factory does not read them.
   */
  private final Provider<FeatureFlags> featureFlagsProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<AppLock> appLockProvider;

  /**
   * Supplies a TimeZoneChecker, the same type that TimeZoneChecker_Factory builds from its ten
   * providers.
   */
  private final Provider<TimeZoneChecker> zoneCheckerProvider;

  /**
   * Resolved last, because it is the final constructor argument.
   */
  private final Provider<ElapsedClock> elapsedClockProvider;

  /**
   * Stores all eleven providers without invoking any, so building the factory resolves nothing.
   */
  public ProfileViewModel_Factory(Provider<ProfileApi> profileApiProvider,
      Provider<StatementsApi> statementsApiProvider, Provider<AssistantApi> assistantApiProvider,
      Provider<AppPreferences> preferencesProvider, Provider<SessionRepository> sessionProvider,
      Provider<StatementsRepository> statementsRepositoryProvider,
      Provider<FeatureFlags> featureFlagsProvider, Provider<Tracker> trackerProvider,
      Provider<AppLock> appLockProvider, Provider<TimeZoneChecker> zoneCheckerProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    this.profileApiProvider = profileApiProvider;
    this.statementsApiProvider = statementsApiProvider;
    this.assistantApiProvider = assistantApiProvider;
    this.preferencesProvider = preferencesProvider;
    this.sessionProvider = sessionProvider;
    this.statementsRepositoryProvider = statementsRepositoryProvider;
    this.featureFlagsProvider = featureFlagsProvider;
    this.trackerProvider = trackerProvider;
    this.appLockProvider = appLockProvider;
    this.zoneCheckerProvider = zoneCheckerProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Providers are queried from left to right; an exception from any of them stops the sequence,
    // and the providers after it are never called.
    return newInstance(profileApiProvider.get(), statementsApiProvider.get(), assistantApiProvider.get(), preferencesProvider.get(), sessionProvider.get(), statementsRepositoryProvider.get(), featureFlagsProvider.get(), trackerProvider.get(), appLockProvider.get(), zoneCheckerProvider.get(), elapsedClockProvider.get());
  }

  /**
   * Static equivalent of the constructor, returning a new factory on each call rather than a
   * shared one.
   */
  public static ProfileViewModel_Factory create(Provider<ProfileApi> profileApiProvider,
      Provider<StatementsApi> statementsApiProvider, Provider<AssistantApi> assistantApiProvider,
      Provider<AppPreferences> preferencesProvider, Provider<SessionRepository> sessionProvider,
      Provider<StatementsRepository> statementsRepositoryProvider,
      Provider<FeatureFlags> featureFlagsProvider, Provider<Tracker> trackerProvider,
      Provider<AppLock> appLockProvider, Provider<TimeZoneChecker> zoneCheckerProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    return new ProfileViewModel_Factory(profileApiProvider, statementsApiProvider, assistantApiProvider, preferencesProvider, sessionProvider, statementsRepositoryProvider, featureFlagsProvider, trackerProvider, appLockProvider, zoneCheckerProvider, elapsedClockProvider);
  }

  /**
   * Forwards the eleven values unchanged, in the same order that get() uses.
   */
  public static ProfileViewModel newInstance(ProfileApi profileApi, StatementsApi statementsApi,
      AssistantApi assistantApi, AppPreferences preferences, SessionRepository session,
      StatementsRepository statementsRepository, FeatureFlags featureFlags, Tracker tracker,
      AppLock appLock, TimeZoneChecker zoneChecker, ElapsedClock elapsedClock) {
    return new ProfileViewModel(profileApi, statementsApi, assistantApi, preferences, session, statementsRepository, featureFlags, tracker, appLock, zoneChecker, elapsedClock);
  }
}
