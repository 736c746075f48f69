/*
 * Supplies ChatViewModel objects to Dagger from six providers: a SavedStateHandle, an
 * AssistantApi, a Tracker, a Clock, an ElapsedClock and a ProfileApi. The constructor and create()
 * only store the providers. get() resolves each provider in that order and passes the results to
 * newInstance(), which calls the view model constructor in the same positional order.
 * newInstance() also serves callers that already hold resolved dependencies.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.AssistantApi;
import ru.fenvalin.pf.core.api.ProfileApi;
import ru.fenvalin.pf.core.common.time.Clock;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.tracking.Tracker;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  // This provider is asked again on every get(), so each new view model gets whatever handle the
  // provider returns at that moment.
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<AssistantApi> apiProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<Clock> clockProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  private final Provider<ProfileApi> profileApiProvider;

  public ChatViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<AssistantApi> apiProvider, Provider<Tracker> trackerProvider,
      Provider<Clock> clockProvider, Provider<ElapsedClock> elapsedClockProvider,
      Provider<ProfileApi> profileApiProvider) {
    this.savedStateProvider = savedStateProvider;
    this.apiProvider = apiProvider;
    this.trackerProvider = trackerProvider;
    this.clockProvider = clockProvider;
    this.elapsedClockProvider = elapsedClockProvider;
    this.profileApiProvider = profileApiProvider;
  }

  @Override
  public ChatViewModel get() {
    // Builds a fresh ChatViewModel on every call, with nothing cached here. If any provider
    // throws, no view model is created.
    return newInstance(savedStateProvider.get(), apiProvider.get(), trackerProvider.get(), clockProvider.get(), elapsedClockProvider.get(), profileApiProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<SavedStateHandle> savedStateProvider,
      Provider<AssistantApi> apiProvider, Provider<Tracker> trackerProvider,
      Provider<Clock> clockProvider, Provider<ElapsedClock> elapsedClockProvider,
      Provider<ProfileApi> profileApiProvider) {
    return new ChatViewModel_Factory(savedStateProvider, apiProvider, trackerProvider, clockProvider, elapsedClockProvider, profileApiProvider);
  }

  // The parameter order mirrors the ChatViewModel constructor. Adding or reordering a dependency
  // means changing this signature, get(), create() and the constructor together.
  public static ChatViewModel newInstance(SavedStateHandle savedState, AssistantApi api,
      Tracker tracker, Clock clock, ElapsedClock elapsedClock, ProfileApi profileApi) {
    return new ChatViewModel(savedState, api, tracker, clock, elapsedClock, profileApi);
  }
}
