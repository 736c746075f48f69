/*
 * Builds SessionRepositoryImpl for Dagger from nine providers. They cover token storage, the auth
 * and profile APIs, feature flags, tracking, crash reporting, a preferences DataStore, the sign-in
 * flow and an elapsed-time clock. The constructor and create() only store the providers without
 * resolving them. get() resolves all nine and forwards them through newInstance() to the
 * repository constructor in one fixed positional order. newInstance() can also be called directly
 * with resolved dependencies.
 */
package ru.fenvalin.pf.feature.auth.impl.data;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.AuthApi;
import ru.fenvalin.pf.core.api.ProfileApi;
import ru.fenvalin.pf.core.api.TokenStore;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.toggles.FeatureFlags;
import ru.fenvalin.pf.core.tracking.CrashReporter;
import ru.fenvalin.pf.core.tracking.Tracker;
import ru.fenvalin.pf.feature.auth.impl.domain.SignInFlow;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SessionRepositoryImpl_Factory implements Factory<SessionRepositoryImpl> {
  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<AuthApi> authApiProvider;

  private final Provider<ProfileApi> profileApiProvider;

  private final Provider<FeatureFlags> flagsProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<CrashReporter> crashReporterProvider;

  // The generic argument is part of the injection key, so this provider is bound to DataStore of
  // Preferences specifically and to no other DataStore element type.
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  // SignInFlow comes from the feature's domain package. It is resolved along with the other eight
  // providers on each get().
  private final Provider<SignInFlow> signInFlowProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  public SessionRepositoryImpl_Factory(Provider<TokenStore> tokenStoreProvider,
      Provider<AuthApi> authApiProvider, Provider<ProfileApi> profileApiProvider,
      Provider<FeatureFlags> flagsProvider, Provider<Tracker> trackerProvider,
      Provider<CrashReporter> crashReporterProvider,
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<SignInFlow> signInFlowProvider, Provider<ElapsedClock> elapsedClockProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.authApiProvider = authApiProvider;
    this.profileApiProvider = profileApiProvider;
    this.flagsProvider = flagsProvider;
    this.trackerProvider = trackerProvider;
    this.crashReporterProvider = crashReporterProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.signInFlowProvider = signInFlowProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public SessionRepositoryImpl get() {
    // Resolves all nine providers left to right and builds a fresh repository on every call, with
    // nothing cached here. If any provider throws, no repository is created.
    return newInstance(tokenStoreProvider.get(), authApiProvider.get(), profileApiProvider.get(), flagsProvider.get(), trackerProvider.get(), crashReporterProvider.get(), dataStoreProvider.get(), signInFlowProvider.get(), elapsedClockProvider.get());
  }

  public static SessionRepositoryImpl_Factory create(Provider<TokenStore> tokenStoreProvider,
      Provider<AuthApi> authApiProvider, Provider<ProfileApi> profileApiProvider,
      Provider<FeatureFlags> flagsProvider, Provider<Tracker> trackerProvider,
      Provider<CrashReporter> crashReporterProvider,
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<SignInFlow> signInFlowProvider, Provider<ElapsedClock> elapsedClockProvider) {
    return new SessionRepositoryImpl_Factory(tokenStoreProvider, authApiProvider, profileApiProvider, flagsProvider, trackerProvider, crashReporterProvider, dataStoreProvider, signInFlowProvider, elapsedClockProvider);
  }

  // The parameter order mirrors the repository constructor. Adding, removing or reordering a
  // dependency means changing this signature, get(), create(), the fields and the constructor
  // together.
  public static SessionRepositoryImpl newInstance(TokenStore tokenStore, AuthApi authApi,
      ProfileApi profileApi, FeatureFlags flags, Tracker tracker, CrashReporter crashReporter,
      DataStore<Preferences> dataStore, SignInFlow signInFlow, ElapsedClock elapsedClock) {
    return new SessionRepositoryImpl(tokenStore, authApi, profileApi, flags, tracker, crashReporter, dataStore, signInFlow, elapsedClock);
  }
}
