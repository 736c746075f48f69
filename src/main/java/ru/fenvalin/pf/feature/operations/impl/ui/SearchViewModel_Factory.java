/*
 * Dagger factory for SearchViewModel, built from nine providers: a SavedStateHandle, an
 * OperationsApi, a CategoriesRepository, an OperationsRepository, OperationRecords, FeatureFlags,
 * a Tracker, a ReportZone and an ElapsedClock. The constructor only stores the providers. get
 * reads each provider once per call and passes the values to newInstance, which invokes the view
 * model's constructor in the same order. create is a static wrapper around the constructor, and
 * newInstance also serves callers that already hold every dependency.
 */
package ru.fenvalin.pf.feature.operations.impl.ui;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.OperationsApi;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.common.time.ReportZone;
import ru.fenvalin.pf.core.toggles.FeatureFlags;
import ru.fenvalin.pf.core.tracking.Tracker;
import ru.fenvalin.pf.feature.operations.api.CategoriesRepository;
import ru.fenvalin.pf.feature.operations.api.OperationRecords;
import ru.fenvalin.pf.feature.operations.api.OperationsRepository;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  /**
   * Supplies the saved state for the view model; the handle is whatever the graph binds for
   * SavedStateHandle at the moment get runs.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<OperationsApi> apiProvider;

  /**
   * Supplies the CategoriesRepository, the third constructor argument, ahead of the
   * OperationsRepository.
   */
  private final Provider<CategoriesRepository> categoriesRepositoryProvider;

  private final Provider<OperationsRepository> operationsProvider;

  private final Provider<OperationRecords> recordsProvider;

  private final Provider<FeatureFlags> flagsProvider;

  private final Provider<Tracker> trackerProvider;

  /**
   * Supplies the ReportZone passed as the eighth constructor argument.
   */
  private final Provider<ReportZone> reportZoneProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  public SearchViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<OperationsApi> apiProvider,
      Provider<CategoriesRepository> categoriesRepositoryProvider,
      Provider<OperationsRepository> operationsProvider,
      Provider<OperationRecords> recordsProvider, Provider<FeatureFlags> flagsProvider,
      Provider<Tracker> trackerProvider, Provider<ReportZone> reportZoneProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    this.savedStateProvider = savedStateProvider;
    this.apiProvider = apiProvider;
    this.categoriesRepositoryProvider = categoriesRepositoryProvider;
    this.operationsProvider = operationsProvider;
    this.recordsProvider = recordsProvider;
    this.flagsProvider = flagsProvider;
    this.trackerProvider = trackerProvider;
    this.reportZoneProvider = reportZoneProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public SearchViewModel get() {
    // Each call queries all nine providers anew, from left to right, so every view model gets
    // fresh lookups and this factory holds no instance of its own.
    return newInstance(savedStateProvider.get(), apiProvider.get(), categoriesRepositoryProvider.get(), operationsProvider.get(), recordsProvider.get(), flagsProvider.get(), trackerProvider.get(), reportZoneProvider.get(), elapsedClockProvider.get());
  }

  /**
   * Wraps the nine providers in a new factory; none is resolved until get is called.
   */
  public static SearchViewModel_Factory create(Provider<SavedStateHandle> savedStateProvider,
      Provider<OperationsApi> apiProvider,
      Provider<CategoriesRepository> categoriesRepositoryProvider,
      Provider<OperationsRepository> operationsProvider,
      Provider<OperationRecords> recordsProvider, Provider<FeatureFlags> flagsProvider,
      Provider<Tracker> trackerProvider, Provider<ReportZone> reportZoneProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    return new SearchViewModel_Factory(savedStateProvider, apiProvider, categoriesRepositoryProvider, operationsProvider, recordsProvider, flagsProvider, trackerProvider, reportZoneProvider, elapsedClockProvider);
  }

  /**
   * Direct construction path; argument order must match the SearchViewModel constructor, which the
   * compiler checks only where adjacent parameter types differ.
   */
  public static SearchViewModel newInstance(SavedStateHandle savedState, OperationsApi api,
      CategoriesRepository categoriesRepository, OperationsRepository operations,
      OperationRecords records, FeatureFlags flags, Tracker tracker, ReportZone reportZone,
      ElapsedClock elapsedClock) {
    return new SearchViewModel(savedState, api, categoriesRepository, operations, records, flags, tracker, reportZone, elapsedClock);
  }
}
