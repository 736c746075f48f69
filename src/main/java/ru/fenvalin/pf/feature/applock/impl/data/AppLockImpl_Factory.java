/*
 * Dagger factory that builds AppLockImpl from an Android Context, a PasscodeStore, a
 * SessionRepository and a Tracker. get() resolves all four providers in that order and hands the
 * values to newInstance(), which calls the AppLockImpl constructor. Nothing is cached, so each
 * get() constructs a new AppLockImpl.
 */
package ru.fenvalin.pf.feature.applock.impl.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.tracking.Tracker;
import ru.fenvalin.pf.feature.auth.api.SessionRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppLockImpl_Factory implements Factory<AppLockImpl> {
  // Providers are kept unresolved until get(), so building the factory itself never touches the
  // dependencies.
  private final Provider<Context> contextProvider;

  private final Provider<PasscodeStore> storeProvider;

  private final Provider<SessionRepository> sessionProvider;

  private final Provider<Tracker> trackerProvider;

  public AppLockImpl_Factory(Provider<Context> contextProvider, Provider<PasscodeStore> storeProvider,
      Provider<SessionRepository> sessionProvider, Provider<Tracker> trackerProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
    this.sessionProvider = sessionProvider;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public AppLockImpl get() {
    // The four values are fetched left to right; an exception from any provider stops the rest,
    // and no AppLockImpl is created.
    return newInstance(contextProvider.get(), storeProvider.get(), sessionProvider.get(), trackerProvider.get());
  }

  public static AppLockImpl_Factory create(Provider<Context> contextProvider,
      Provider<PasscodeStore> storeProvider, Provider<SessionRepository> sessionProvider,
      Provider<Tracker> trackerProvider) {
    return new AppLockImpl_Factory(contextProvider, storeProvider, sessionProvider, trackerProvider);
  }

  public static AppLockImpl newInstance(Context context, PasscodeStore store,
      SessionRepository session, Tracker tracker) {
    return new AppLockImpl(context, store, session, tracker);
  }
}
