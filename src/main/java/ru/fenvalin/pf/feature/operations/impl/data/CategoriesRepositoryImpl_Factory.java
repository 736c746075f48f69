/*
 * Dagger factory that builds CategoriesRepositoryImpl from a CategoriesApi provider. Each get call
 * reads the provider again and constructs a new repository through newInstance, and create wraps
 * the given provider in a new factory.
 */
package ru.fenvalin.pf.feature.operations.impl.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.CategoriesApi;

public final class CategoriesRepositoryImpl_Factory implements Factory<CategoriesRepositoryImpl> {
  private final Provider<CategoriesApi> apiProvider;

  public CategoriesRepositoryImpl_Factory(Provider<CategoriesApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public CategoriesRepositoryImpl get() {
    // Creates a new repository on every call; any sharing must come from scoping in the graph, not
    // from this factory.
    return newInstance(apiProvider.get());
  }

  public static CategoriesRepositoryImpl_Factory create(Provider<CategoriesApi> apiProvider) {
    return new CategoriesRepositoryImpl_Factory(apiProvider);
  }

  public static CategoriesRepositoryImpl newInstance(CategoriesApi api) {
    return new CategoriesRepositoryImpl(api);
  }
}
