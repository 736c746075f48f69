/*
 * Maps a MockPfApi onto the PfApi type: get() obtains the api from apiProvider and returns
 * whatever MockModule.INSTANCE.pfApi gives back for it.
 */
package ru.fenvalin.pf.mock.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.PfApi;
import ru.fenvalin.pf.mock.MockPfApi;

public final class MockModule_PfApiFactory implements Factory<PfApi> {
  private final Provider<MockPfApi> apiProvider;

  public MockModule_PfApiFactory(Provider<MockPfApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public PfApi get() {
    return pfApi(apiProvider.get());
  }

  public static MockModule_PfApiFactory create(Provider<MockPfApi> apiProvider) {
    return new MockModule_PfApiFactory(apiProvider);
  }

  public static PfApi pfApi(MockPfApi api) {
    // A null from the module method is rejected with an exception, so a PfApi injected here is
    // never null.
    return Preconditions.checkNotNullFromProvides(MockModule.INSTANCE.pfApi(api));
  }
}
