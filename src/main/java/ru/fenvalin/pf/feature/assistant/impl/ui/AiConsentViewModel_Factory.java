/*
 * Supplies AiConsentViewModel objects to Dagger. The constructor and create() only store the three
 * providers. get() resolves an AuthApi, a ProfileApi and an ElapsedClock from them and passes the
 * results to newInstance(), which calls the view model constructor. newInstance() can also be
 * called directly by code that already holds resolved dependencies.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.AuthApi;
import ru.fenvalin.pf.core.api.ProfileApi;
import ru.fenvalin.pf.core.common.time.ElapsedClock;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AiConsentViewModel_Factory implements Factory<AiConsentViewModel> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<ProfileApi> profileApiProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  public AiConsentViewModel_Factory(Provider<AuthApi> authApiProvider,
      Provider<ProfileApi> profileApiProvider, Provider<ElapsedClock> elapsedClockProvider) {
    this.authApiProvider = authApiProvider;
    this.profileApiProvider = profileApiProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public AiConsentViewModel get() {
    // Each call resolves all three providers again and builds a new view model, since nothing is
    // cached here. The arguments are evaluated left to right in the constructor's order: auth,
    // profile, clock.
    return newInstance(authApiProvider.get(), profileApiProvider.get(), elapsedClockProvider.get());
  }

  public static AiConsentViewModel_Factory create(Provider<AuthApi> authApiProvider,
      Provider<ProfileApi> profileApiProvider, Provider<ElapsedClock> elapsedClockProvider) {
    return new AiConsentViewModel_Factory(authApiProvider, profileApiProvider, elapsedClockProvider);
  }

  public static AiConsentViewModel newInstance(AuthApi authApi, ProfileApi profileApi,
      ElapsedClock elapsedClock) {
    return new AiConsentViewModel(authApi, profileApi, elapsedClock);
  }
}
