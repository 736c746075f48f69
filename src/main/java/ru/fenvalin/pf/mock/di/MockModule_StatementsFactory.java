/*
 * Supplies a StatementsApi: each get() fetches a MockPfApi from apiProvider and passes it to
 * MockModule.INSTANCE.statements.
 */
package ru.fenvalin.pf.mock.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.StatementsApi;
import ru.fenvalin.pf.mock.MockPfApi;

public final class MockModule_StatementsFactory implements Factory<StatementsApi> {
  private final Provider<MockPfApi> apiProvider;

  public MockModule_StatementsFactory(Provider<MockPfApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public StatementsApi get() {
    return statements(apiProvider.get());
  }

  public static MockModule_StatementsFactory create(Provider<MockPfApi> apiProvider) {
    return new MockModule_StatementsFactory(apiProvider);
  }

  public static StatementsApi statements(MockPfApi api) {
    // Any reuse of the MockPfApi depends on apiProvider alone, since this factory caches nothing;
    // a null result raises an exception.
    return Preconditions.checkNotNullFromProvides(MockModule.INSTANCE.statements(api));
  }
}
