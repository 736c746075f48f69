/*
 * Provides an OperationsApi by asking apiProvider for a MockPfApi on every get() and delegating to
 * MockModule.INSTANCE.operations.
 */
package ru.fenvalin.pf.mock.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.OperationsApi;
import ru.fenvalin.pf.mock.MockPfApi;

public final class MockModule_OperationsFactory implements Factory<OperationsApi> {
  private final Provider<MockPfApi> apiProvider;

  public MockModule_OperationsFactory(Provider<MockPfApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public OperationsApi get() {
    return operations(apiProvider.get());
  }

  public static MockModule_OperationsFactory create(Provider<MockPfApi> apiProvider) {
    return new MockModule_OperationsFactory(apiProvider);
  }

  public static OperationsApi operations(MockPfApi api) {
    // Callers holding a MockPfApi can use this static method directly; if the module method
    // returns null, the check throws instead of passing null on.
    return Preconditions.checkNotNullFromProvides(MockModule.INSTANCE.operations(api));
  }
}
