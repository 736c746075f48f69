/*
 * Produces an AuthApi by fetching a MockPfApi from apiProvider each time get() runs and delegating
 * to MockModule.INSTANCE.auth.
 */
package ru.fenvalin.pf.mock.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.AuthApi;
import ru.fenvalin.pf.mock.MockPfApi;

public final class MockModule_AuthFactory implements Factory<AuthApi> {
  private final Provider<MockPfApi> apiProvider;

  public MockModule_AuthFactory(Provider<MockPfApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AuthApi get() {
    return auth(apiProvider.get());
  }

  public static MockModule_AuthFactory create(Provider<MockPfApi> apiProvider) {
    return new MockModule_AuthFactory(apiProvider);
  }

  public static AuthApi auth(MockPfApi api) {
    // No result is cached between calls, and a null from the module method is rejected with an
    // exception.
    return Preconditions.checkNotNullFromProvides(MockModule.INSTANCE.auth(api));
  }
}
