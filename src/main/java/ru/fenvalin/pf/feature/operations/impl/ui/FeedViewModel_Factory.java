/*
 * Dagger factory for FeedViewModel, built from eight providers: an OperationsApi, a
 * StatementsRepository, an OperationsRepository, OperationRecords, FeatureFlags, a Tracker, a
 * ReportZone and an ElapsedClock. The constructor only stores the providers. get reads each
 * provider once per call and passes the results to newInstance, which calls the view model's
 * constructor in the same order. create is a static wrapper around the constructor.
 */
package ru.fenvalin.pf.feature.operations.impl.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.OperationsApi;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.common.time.ReportZone;
import ru.fenvalin.pf.core.toggles.FeatureFlags;
import ru.fenvalin.pf.core.tracking.Tracker;
import ru.fenvalin.pf.feature.operations.api.OperationRecords;
import ru.fenvalin.pf.feature.operations.api.OperationsRepository;
import ru.fenvalin.pf.feature.statements.api.StatementsRepository;

public final class FeedViewModel_Factory implements Factory<FeedViewModel> {
  private final Provider<OperationsApi> apiProvider;

  private final Provider<StatementsRepository> statementsProvider;

  /**
   * Supplies the OperationsRepository, the view model's third constructor argument.
   */
  private final Provider<OperationsRepository> operationsProvider;

  private final Provider<OperationRecords> recordsProvider;

  private final Provider<FeatureFlags> flagsProvider;

  private final Provider<Tracker> trackerProvider;

  /**
   * Supplies the ReportZone handed to the view model at construction time.
   */
  private final Provider<ReportZone> reportZoneProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  public FeedViewModel_Factory(Provider<OperationsApi> apiProvider,
      Provider<StatementsRepository> statementsProvider,
      Provider<OperationsRepository> operationsProvider,
      Provider<OperationRecords> recordsProvider, Provider<FeatureFlags> flagsProvider,
      Provider<Tracker> trackerProvider, Provider<ReportZone> reportZoneProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    this.apiProvider = apiProvider;
    this.statementsProvider = statementsProvider;
    this.operationsProvider = operationsProvider;
    this.recordsProvider = recordsProvider;
    this.flagsProvider = flagsProvider;
    this.trackerProvider = trackerProvider;
    this.reportZoneProvider = reportZoneProvider;
    this.elapsedClockProvider = elapsedClockProvider;
  }

  @Override
  public FeedViewModel get() {
    // Every provider is queried anew on each call, in parameter order, so each view model receives
    // whatever instances the graph provides at that time and nothing is cached here.
    return newInstance(apiProvider.get(), statementsProvider.get(), operationsProvider.get(), recordsProvider.get(), flagsProvider.get(), trackerProvider.get(), reportZoneProvider.get(), elapsedClockProvider.get());
  }

  /**
   * Builds a new factory around the given providers without resolving any of them.
   */
  public static FeedViewModel_Factory create(Provider<OperationsApi> apiProvider,
      Provider<StatementsRepository> statementsProvider,
      Provider<OperationsRepository> operationsProvider,
      Provider<OperationRecords> recordsProvider, Provider<FeatureFlags> flagsProvider,
      Provider<Tracker> trackerProvider, Provider<ReportZone> reportZoneProvider,
      Provider<ElapsedClock> elapsedClockProvider) {
    return new FeedViewModel_Factory(apiProvider, statementsProvider, operationsProvider, recordsProvider, flagsProvider, trackerProvider, reportZoneProvider, elapsedClockProvider);
  }

  /**
   * Direct construction path for callers holding all eight dependencies; parameter order must stay
   * aligned with the FeedViewModel constructor.
   */
  public static FeedViewModel newInstance(OperationsApi api, StatementsRepository statements,
      OperationsRepository operations, OperationRecords records, FeatureFlags flags,
      Tracker tracker, ReportZone reportZone, ElapsedClock elapsedClock) {
    return new FeedViewModel(api, statements, operations, records, flags, tracker, reportZone, elapsedClock);
  }
}
