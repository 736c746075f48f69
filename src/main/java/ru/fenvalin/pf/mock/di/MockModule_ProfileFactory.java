/*
 * Yields a ProfileApi by resolving a MockPfApi from apiProvider on each get() and handing it to
 * MockModule.INSTANCE.profile.
 */
package ru.fenvalin.pf.mock.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.ProfileApi;
import ru.fenvalin.pf.mock.MockPfApi;

public final class MockModule_ProfileFactory implements Factory<ProfileApi> {
  private final Provider<MockPfApi> apiProvider;

  public MockModule_ProfileFactory(Provider<MockPfApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ProfileApi get() {
    return profile(apiProvider.get());
  }

  public static MockModule_ProfileFactory create(Provider<MockPfApi> apiProvider) {
    return new MockModule_ProfileFactory(apiProvider);
  }

  public static ProfileApi profile(MockPfApi api) {
    // The static method skips the Provider step, and a null module result makes
    // checkNotNullFromProvides throw.
    return Preconditions.checkNotNullFromProvides(MockModule.INSTANCE.profile(api));
  }
}
