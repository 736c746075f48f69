/*
 * Turns the shared MockPfApi into an AssistantApi: get() asks apiProvider for the api and routes
 * it through MockModule.INSTANCE.assistant.
 */
package ru.fenvalin.pf.mock.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.AssistantApi;
import ru.fenvalin.pf.mock.MockPfApi;

public final class MockModule_AssistantFactory implements Factory<AssistantApi> {
  private final Provider<MockPfApi> apiProvider;

  public MockModule_AssistantFactory(Provider<MockPfApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AssistantApi get() {
    return assistant(apiProvider.get());
  }

  public static MockModule_AssistantFactory create(Provider<MockPfApi> apiProvider) {
    return new MockModule_AssistantFactory(apiProvider);
  }

  public static AssistantApi assistant(MockPfApi api) {
    // The static method lets callers skip the Provider; a null from the module method becomes an
    // exception here.
    return Preconditions.checkNotNullFromProvides(MockModule.INSTANCE.assistant(api));
  }
}
