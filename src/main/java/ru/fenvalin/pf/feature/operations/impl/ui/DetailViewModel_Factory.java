/*
 * Dagger factory for DetailViewModel, built from six providers: a SavedStateHandle, an
 * OperationsApi, a CategoriesRepository, an OperationChangesPublisher, a Tracker and an
 * ElapsedClock. The constructor only stores the providers. get pulls one value from each and hands
 * them to newInstance, which calls the view model's constructor in the same order. create is a
 * static wrapper around the constructor, and newInstance lets callers that already hold all six
 * dependencies skip the providers.
 */
package ru.fenvalin.pf.feature.operations.impl.ui;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.OperationsApi;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.tracking.Tracker;
import ru.fenvalin.pf.feature.operations.api.CategoriesRepository;
import ru.fenvalin.pf.feature.operations.api.OperationChangesPublisher;

public final class DetailViewModel_Factory implements Factory<DetailViewModel> {
  /**
   * Supplies the saved state for the view model; the handle is whatever the graph binds for
   * SavedStateHandle at the moment get runs.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<OperationsApi> apiProvider;

  private final Provider<CategoriesRepository> categoriesProvider;

  /**
   * Despite its name, this field supplies the OperationChangesPublisher passed as the view model's
   * fourth argument.
   */
  private final Provider<OperationChangesPublisher> operationsProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  public DetailViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<OperationsApi> apiProvider, Provider<CategoriesRepository> categoriesProvider,
      Provider<OperationChangesPublisher> operationsProvider, Provider<Tracker> trackerProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    this.savedStateProvider = savedStateProvider;
    this.apiProvider = apiProvider;
    this.categoriesProvider = categoriesProvider;
    this.operationsProvider = operationsProvider;
    this.trackerProvider = trackerProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public DetailViewModel get() {
    // Each call fetches every provider again, from left to right, so a new view model is built
    // with fresh lookups and this factory keeps no instance.
    return newInstance(savedStateProvider.get(), apiProvider.get(), categoriesProvider.get(), operationsProvider.get(), trackerProvider.get(), elapsedClockProvider.get());
  }

  /**
   * Wraps the six providers in a new factory; nothing is resolved until get is called.
   */
  public static DetailViewModel_Factory create(Provider<SavedStateHandle> savedStateProvider,
      Provider<OperationsApi> apiProvider, Provider<CategoriesRepository> categoriesProvider,
      Provider<OperationChangesPublisher> operationsProvider, Provider<Tracker> trackerProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    return new DetailViewModel_Factory(savedStateProvider, apiProvider, categoriesProvider, operationsProvider, trackerProvider, elapsedClockProvider);
  }

  /**
   * Direct construction path; argument order matches the DetailViewModel constructor exactly.
   */
  public static DetailViewModel newInstance(SavedStateHandle savedState, OperationsApi api,
      CategoriesRepository categories, OperationChangesPublisher operations, Tracker tracker,
      ElapsedClock elapsedClock) {
    return new DetailViewModel(savedState, api, categories, operations, tracker, elapsedClock);
  }
}
