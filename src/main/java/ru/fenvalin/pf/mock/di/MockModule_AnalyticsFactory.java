/*
 * Supplies an AnalyticsApi by pulling a MockPfApi from apiProvider on each get() and passing it to
 * MockModule.INSTANCE.analytics.
 */
package ru.fenvalin.pf.mock.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.AnalyticsApi;
import ru.fenvalin.pf.mock.MockPfApi;

public final class MockModule_AnalyticsFactory implements Factory<AnalyticsApi> {
  private final Provider<MockPfApi> apiProvider;

  public MockModule_AnalyticsFactory(Provider<MockPfApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AnalyticsApi get() {
    return analytics(apiProvider.get());
  }

  public static MockModule_AnalyticsFactory create(Provider<MockPfApi> apiProvider) {
    return new MockModule_AnalyticsFactory(apiProvider);
  }

  public static AnalyticsApi analytics(MockPfApi api) {
    // checkNotNullFromProvides throws if the module method returns null, so a caller never
    // receives a null AnalyticsApi.
    return Preconditions.checkNotNullFromProvides(MockModule.INSTANCE.analytics(api));
  }
}
