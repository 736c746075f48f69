/*
 * Builds a CategoriesApi on demand by taking a MockPfApi from apiProvider and passing it to
 * MockModule.INSTANCE.categories.
 */
package ru.fenvalin.pf.mock.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.CategoriesApi;
import ru.fenvalin.pf.mock.MockPfApi;

public final class MockModule_CategoriesFactory implements Factory<CategoriesApi> {
  private final Provider<MockPfApi> apiProvider;

  public MockModule_CategoriesFactory(Provider<MockPfApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public CategoriesApi get() {
    return categories(apiProvider.get());
  }

  public static MockModule_CategoriesFactory create(Provider<MockPfApi> apiProvider) {
    return new MockModule_CategoriesFactory(apiProvider);
  }

  public static CategoriesApi categories(MockPfApi api) {
    // This factory keeps no state besides the provider, so every call delegates afresh; a null
    // module result is rejected with an exception.
    return Preconditions.checkNotNullFromProvides(MockModule.INSTANCE.categories(api));
  }
}
