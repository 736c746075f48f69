/*
 * Builds ConsentViewModel for Dagger from five providers held in final fields. The constructor or
 * create stores them, then each get pulls one value from every provider, in constructor order, and
 * passes them to newInstance, which calls the ConsentViewModel constructor. newInstance also
 * accepts values directly.
 */
package ru.fenvalin.pf.feature.auth.impl.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.AuthApi;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.storage.IdempotencyKeys;
import ru.fenvalin.pf.feature.auth.impl.data.SessionRepositoryImpl;
import ru.fenvalin.pf.feature.auth.impl.domain.SignInFlow;

public final class ConsentViewModel_Factory implements Factory<ConsentViewModel> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<SignInFlow> flowProvider;

  private final Provider<SessionRepositoryImpl> sessionProvider;

  private final Provider<IdempotencyKeys> keysProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  /**
   * Keeps the providers without calling them, so nothing is resolved while the factory is built.
   */
  public ConsentViewModel_Factory(Provider<AuthApi> authApiProvider,
      Provider<SignInFlow> flowProvider, Provider<SessionRepositoryImpl> sessionProvider,
      Provider<IdempotencyKeys> keysProvider, Provider<ElapsedClock> elapsedClockProvider) {
    this.authApiProvider = authApiProvider;
    this.flowProvider = flowProvider;
    this.sessionProvider = sessionProvider;
    this.keysProvider = keysProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public ConsentViewModel get() {
    // Each get calls every provider again; the argument order must match the ConsentViewModel
    // constructor.
    return newInstance(authApiProvider.get(), flowProvider.get(), sessionProvider.get(), keysProvider.get(), elapsedClockProvider.get());
  }

  /**
   * Returns a new factory on every call.
   */
  public static ConsentViewModel_Factory create(Provider<AuthApi> authApiProvider,
      Provider<SignInFlow> flowProvider, Provider<SessionRepositoryImpl> sessionProvider,
      Provider<IdempotencyKeys> keysProvider, Provider<ElapsedClock> elapsedClockProvider) {
    return new ConsentViewModel_Factory(authApiProvider, flowProvider, sessionProvider, keysProvider, elapsedClockProvider);
  }

  public static ConsentViewModel newInstance(AuthApi authApi, SignInFlow flow,
      SessionRepositoryImpl session, IdempotencyKeys keys, ElapsedClock elapsedClock) {
    return new ConsentViewModel(authApi, flow, session, keys, elapsedClock);
  }
}
