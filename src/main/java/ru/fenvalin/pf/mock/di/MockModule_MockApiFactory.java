/*
 * Assembles the MockPfApi that the sibling factories in this package take from their providers. It
 * holds seven providers: Android Context, Clock, TokenStore, an Optional MockConfig,
 * ClientVersion, ServiceGate and ElapsedClock. On each get() it resolves all of them and forwards
 * the values to MockModule.INSTANCE.mockApi. The static create and mockApi methods mirror the
 * constructor and get() for callers that already hold providers or plain values.
 */
package ru.fenvalin.pf.mock.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Optional;

import ru.fenvalin.pf.core.api.TokenStore;
import ru.fenvalin.pf.core.common.availability.ClientVersion;
import ru.fenvalin.pf.core.common.availability.ServiceGate;
import ru.fenvalin.pf.core.common.time.Clock;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.mock.MockConfig;
import ru.fenvalin.pf.mock.MockPfApi;

public final class MockModule_MockApiFactory implements Factory<MockPfApi> {
  private final Provider<Context> contextProvider;

  private final Provider<Clock> clockProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  /**
   * An absent MockConfig reaches the module as an empty Optional; this factory passes it on
   * without inspecting it.
   */
  private final Provider<Optional<MockConfig>> configProvider;

  private final Provider<ClientVersion> clientVersionProvider;

  private final Provider<ServiceGate> gateProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  public MockModule_MockApiFactory(Provider<Context> contextProvider,
      Provider<Clock> clockProvider, Provider<TokenStore> tokenStoreProvider,
      Provider<Optional<MockConfig>> configProvider, Provider<ClientVersion> clientVersionProvider,
      Provider<ServiceGate> gateProvider, Provider<ElapsedClock> elapsedClockProvider) {
    this.contextProvider = contextProvider;
    this.clockProvider = clockProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.configProvider = configProvider;
    this.clientVersionProvider = clientVersionProvider;
    this.gateProvider = gateProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public MockPfApi get() {
    // Nothing is kept between calls: each get() asks all seven providers again, in parameter
    // order, before calling the module.
    return mockApi(contextProvider.get(), clockProvider.get(), tokenStoreProvider.get(), configProvider.get(), clientVersionProvider.get(), gateProvider.get(), elapsedClockProvider.get());
  }

  public static MockModule_MockApiFactory create(Provider<Context> contextProvider,
      Provider<Clock> clockProvider, Provider<TokenStore> tokenStoreProvider,
      Provider<Optional<MockConfig>> configProvider, Provider<ClientVersion> clientVersionProvider,
      Provider<ServiceGate> gateProvider, Provider<ElapsedClock> elapsedClockProvider) {
    return new MockModule_MockApiFactory(contextProvider, clockProvider, tokenStoreProvider, configProvider, clientVersionProvider, gateProvider, elapsedClockProvider);
  }

  public static MockPfApi mockApi(Context context, Clock clock, TokenStore tokenStore,
      Optional<MockConfig> config, ClientVersion clientVersion, ServiceGate gate,
      ElapsedClock elapsedClock) {
    // Arguments are forwarded in the order the module method declares them, and a null return is
    // turned into an exception by checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(MockModule.INSTANCE.mockApi(context, clock, tokenStore, config, clientVersion, gate, elapsedClock));
  }
}
