/*
 * Dagger factory that builds AnalyticsViewModel from nine dependencies, each held as a Provider.
 * The constructor or create() only stores the providers. get() asks every provider for a value, in
 * constructor-parameter order, and passes the values to newInstance(), which calls the view-model
 * constructor. Nothing is cached here, so each get() yields a new view model, while whether the
 * dependencies are shared depends on how each Provider is bound.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.fenvalin.pf.core.api.AnalyticsApi;
import ru.fenvalin.pf.core.api.AssistantApi;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.common.time.ReportZone;
import ru.fenvalin.pf.core.toggles.FeatureFlags;
import ru.fenvalin.pf.core.tracking.Tracker;
import ru.fenvalin.pf.feature.auth.api.SessionRepository;
import ru.fenvalin.pf.feature.operations.api.OperationsRepository;
import ru.fenvalin.pf.feature.statements.api.StatementsRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AnalyticsViewModel_Factory implements Factory<AnalyticsViewModel> {
  // Providers are stored unresolved, so no dependency is fetched until get() runs, and a binding
  // that fails surfaces at that call rather than when the factory is built.
  private final Provider<AnalyticsApi> apiProvider;

  private final Provider<AssistantApi> assistantApiProvider;

  private final Provider<StatementsRepository> statementsProvider;

  private final Provider<OperationsRepository> operationsProvider;

  private final Provider<FeatureFlags> flagsProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<ReportZone> reportZoneProvider;

  private final Provider<ElapsedClock> elapsedClockProvider;

  private final Provider<SessionRepository> sessionProvider;

  public AnalyticsViewModel_Factory(Provider<AnalyticsApi> apiProvider,
      Provider<AssistantApi> assistantApiProvider, Provider<StatementsRepository> statementsProvider,
      Provider<OperationsRepository> operationsProvider, Provider<FeatureFlags> flagsProvider,
      Provider<Tracker> trackerProvider, Provider<ReportZone> reportZoneProvider,
      Provider<ElapsedClock> elapsedClockProvider, Provider<SessionRepository> sessionProvider) {
    this.apiProvider = apiProvider;
    this.assistantApiProvider = assistantApiProvider;
    this.statementsProvider = statementsProvider;
    this.operationsProvider = operationsProvider;
    this.flagsProvider = flagsProvider;
    this.trackerProvider = trackerProvider;
    this.reportZoneProvider = reportZoneProvider;
    this.elapsedClockProvider = elapsedClockProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public AnalyticsViewModel get() {
    // Providers are called left to right, so if one throws, the providers after it are never asked
    // and no view model is built.
    return newInstance(apiProvider.get(), assistantApiProvider.get(), statementsProvider.get(), operationsProvider.get(), flagsProvider.get(), trackerProvider.get(), reportZoneProvider.get(), elapsedClockProvider.get(), sessionProvider.get());
  }

  // Static entry point equivalent to the constructor that does no checking, so a null provider
  // only shows up as a NullPointerException once get() dereferences it.
  public static AnalyticsViewModel_Factory create(Provider<AnalyticsApi> apiProvider,
      Provider<AssistantApi> assistantApiProvider, Provider<StatementsRepository> statementsProvider,
      Provider<OperationsRepository> operationsProvider, Provider<FeatureFlags> flagsProvider,
      Provider<Tracker> trackerProvider, Provider<ReportZone> reportZoneProvider,
      Provider<ElapsedClock> elapsedClockProvider, Provider<SessionRepository> sessionProvider) {
    return new AnalyticsViewModel_Factory(apiProvider, assistantApiProvider, statementsProvider, operationsProvider, flagsProvider, trackerProvider, reportZoneProvider, elapsedClockProvider, sessionProvider);
  }

  // Lets a caller that already holds resolved dependencies build the view model directly, without
  // providers; get() also routes through here, so both paths share one constructor call.
  public static AnalyticsViewModel newInstance(AnalyticsApi api, AssistantApi assistantApi,
      StatementsRepository statements, OperationsRepository operations, FeatureFlags flags,
      Tracker tracker, ReportZone reportZone, ElapsedClock elapsedClock,
      SessionRepository session) {
    return new AnalyticsViewModel(api, assistantApi, statements, operations, flags, tracker, reportZone, elapsedClock, session);
  }
}
