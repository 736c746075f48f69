/*
 * Builds DeleteAccountViewModel from the profile API, the session repository, a tracker and an
 * elapsed clock. The constructor and create() only keep the four providers. get() resolves them in
 * parameter order and passes the values to newInstance, which runs the view model constructor, so
 * every call gives a new view model.
 */
package ru.fenvalin.pf.feature.profile.impl.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.ProfileApi;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.tracking.Tracker;
import ru.fenvalin.pf.feature.auth.api.SessionRepository;

public final class DeleteAccountViewModel_Factory implements Factory<DeleteAccountViewModel> {
  private final Provider<ProfileApi> profileApiProvider;

  private final Provider<SessionRepository> sessionProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  /**
   * No provider is called here; lookups wait until get().
   */
  public DeleteAccountViewModel_Factory(Provider<ProfileApi> profileApiProvider,
      Provider<SessionRepository> sessionProvider, Provider<Tracker> trackerProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    this.profileApiProvider = profileApiProvider;
    this.sessionProvider = sessionProvider;
    this.trackerProvider = trackerProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public DeleteAccountViewModel get() {
    // If one provider throws, the later ones are skipped and no view model is created.
    return newInstance(profileApiProvider.get(), sessionProvider.get(), trackerProvider.get(), elapsedClockProvider.get());
  }

  public static DeleteAccountViewModel_Factory create(Provider<ProfileApi> profileApiProvider,
      Provider<SessionRepository> sessionProvider, Provider<Tracker> trackerProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    return new DeleteAccountViewModel_Factory(profileApiProvider, sessionProvider, trackerProvider, elapsedClockProvider);
  }

  /**
   * Works with values already in hand, without any Provider wrappers.
   */
  public static DeleteAccountViewModel newInstance(ProfileApi profileApi, SessionRepository session,
      Tracker tracker, ElapsedClock elapsedClock) {
    return new DeleteAccountViewModel(profileApi, session, tracker, elapsedClock);
  }
}
