/*
 * Exposes a MockBackend derived from a MockPfApi: get() obtains the api from apiProvider and hands
 * it to MockModule.INSTANCE.backend.
 */
package ru.fenvalin.pf.mock.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.fenvalin.pf.mock.MockBackend;
import ru.fenvalin.pf.mock.MockPfApi;

public final class MockModule_BackendFactory implements Factory<MockBackend> {
  private final Provider<MockPfApi> apiProvider;

  public MockModule_BackendFactory(Provider<MockPfApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public MockBackend get() {
    return backend(apiProvider.get());
  }

  public static MockModule_BackendFactory create(Provider<MockPfApi> apiProvider) {
    return new MockModule_BackendFactory(apiProvider);
  }

  public static MockBackend backend(MockPfApi api) {
    // Usable without a Provider when a MockPfApi is already at hand; a null result is rejected
    // with an exception.
    return Preconditions.checkNotNullFromProvides(MockModule.INSTANCE.backend(api));
  }
}
