/*
 * Builds and connects the app's object graph as a tree of containers. The application-wide
 * container is built from the application context. Below it sit containers for each retained
 * activity scope, activity, fragment, view, view model and service, and each is created by a
 * builder that requires one input. Application-wide objects are built lazily: providers switch on
 * an id and are wrapped in DoubleCheck, so each object is built at most once and then shared with
 * every child container. Children keep references to their parents and read the parents' provider
 * fields directly. Injecting the application object and MainActivity therefore pulls in most of
 * the graph.
 */
package ru.fenvalin.pf;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SetBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import ru.fenvalin.pf.core.api.AnalyticsApi;
import ru.fenvalin.pf.core.api.AssistantApi;
import ru.fenvalin.pf.core.api.AuthApi;
import ru.fenvalin.pf.core.api.CategoriesApi;
import ru.fenvalin.pf.core.api.OperationsApi;
import ru.fenvalin.pf.core.api.ProfileApi;
import ru.fenvalin.pf.core.api.StatementsApi;
import ru.fenvalin.pf.core.common.availability.ServiceGate;
import ru.fenvalin.pf.core.common.time.Clock;
import ru.fenvalin.pf.core.common.time.ElapsedClock;
import ru.fenvalin.pf.core.common.time.ReportZone;
import ru.fenvalin.pf.core.navigation.FeatureEntry;
import ru.fenvalin.pf.core.storage.AppPreferences;
import ru.fenvalin.pf.core.storage.EncryptedTokenStore;
import ru.fenvalin.pf.core.storage.IdempotencyKeys;
import ru.fenvalin.pf.core.storage.di.StorageModule_PreferencesFactory;
import ru.fenvalin.pf.core.toggles.MinVersionCheck;
import ru.fenvalin.pf.core.tracking.CrashContextSync;
import ru.fenvalin.pf.core.tracking.CrashReporter;
import ru.fenvalin.pf.di.AppModule;
import ru.fenvalin.pf.di.AppModule_ClientVersionFactory;
import ru.fenvalin.pf.di.AppModule_ClockFactory;
import ru.fenvalin.pf.di.AppModule_CrashContextFactory;
import ru.fenvalin.pf.di.AppModule_CrashReporterFactory;
import ru.fenvalin.pf.di.AppModule_ElapsedClockFactory;
import ru.fenvalin.pf.di.AppModule_MinVersionCheckFactory;
import ru.fenvalin.pf.di.AppModule_ReportZoneFactory;
import ru.fenvalin.pf.di.AppModule_ServiceGateFactory;
import ru.fenvalin.pf.feature.analytics.impl.di.AnalyticsEntry;
import ru.fenvalin.pf.feature.analytics.impl.ui.AnalyticsViewModel;
import ru.fenvalin.pf.feature.analytics.impl.ui.AnalyticsViewModel_HiltModules;
import ru.fenvalin.pf.feature.analytics.impl.ui.AnalyticsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.analytics.impl.ui.AnalyticsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.applock.impl.data.AppLockImpl;
import ru.fenvalin.pf.feature.applock.impl.data.KeystorePasscodeCrypto;
import ru.fenvalin.pf.feature.applock.impl.data.PasscodeStore;
import ru.fenvalin.pf.feature.applock.impl.di.AppLockEntry;
import ru.fenvalin.pf.feature.applock.impl.ui.AppLockScreensImpl;
import ru.fenvalin.pf.feature.applock.impl.ui.ConfirmPasscodeViewModel;
import ru.fenvalin.pf.feature.applock.impl.ui.ConfirmPasscodeViewModel_HiltModules;
import ru.fenvalin.pf.feature.applock.impl.ui.ConfirmPasscodeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.applock.impl.ui.ConfirmPasscodeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.applock.impl.ui.PasscodeEntryViewModel;
import ru.fenvalin.pf.feature.applock.impl.ui.PasscodeEntryViewModel_HiltModules;
import ru.fenvalin.pf.feature.applock.impl.ui.PasscodeEntryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.applock.impl.ui.PasscodeEntryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.applock.impl.ui.SecurityViewModel;
import ru.fenvalin.pf.feature.applock.impl.ui.SecurityViewModel_HiltModules;
import ru.fenvalin.pf.feature.applock.impl.ui.SecurityViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.applock.impl.ui.SecurityViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.applock.impl.ui.UnlockViewModel;
import ru.fenvalin.pf.feature.applock.impl.ui.UnlockViewModel_HiltModules;
import ru.fenvalin.pf.feature.applock.impl.ui.UnlockViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.applock.impl.ui.UnlockViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.assistant.impl.di.AssistantEntry;
import ru.fenvalin.pf.feature.assistant.impl.ui.AiConsentViewModel;
import ru.fenvalin.pf.feature.assistant.impl.ui.AiConsentViewModel_HiltModules;
import ru.fenvalin.pf.feature.assistant.impl.ui.AiConsentViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.assistant.impl.ui.AiConsentViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.assistant.impl.ui.ChatViewModel;
import ru.fenvalin.pf.feature.assistant.impl.ui.ChatViewModel_HiltModules;
import ru.fenvalin.pf.feature.assistant.impl.ui.ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.assistant.impl.ui.ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.auth.impl.data.SessionRepositoryImpl;
import ru.fenvalin.pf.feature.auth.impl.di.AuthEntry;
import ru.fenvalin.pf.feature.auth.impl.domain.SignInFlow;
import ru.fenvalin.pf.feature.auth.impl.ui.CallViewModel;
import ru.fenvalin.pf.feature.auth.impl.ui.CallViewModel_HiltModules;
import ru.fenvalin.pf.feature.auth.impl.ui.CallViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.auth.impl.ui.CallViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.auth.impl.ui.ConsentViewModel;
import ru.fenvalin.pf.feature.auth.impl.ui.ConsentViewModel_HiltModules;
import ru.fenvalin.pf.feature.auth.impl.ui.ConsentViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.auth.impl.ui.ConsentViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.auth.impl.ui.PhoneViewModel;
import ru.fenvalin.pf.feature.auth.impl.ui.PhoneViewModel_HiltModules;
import ru.fenvalin.pf.feature.auth.impl.ui.PhoneViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.auth.impl.ui.PhoneViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.availability.impl.ui.AvailabilityScreensImpl;
import ru.fenvalin.pf.feature.availability.impl.ui.AvailabilityViewModel;
import ru.fenvalin.pf.feature.availability.impl.ui.AvailabilityViewModel_HiltModules;
import ru.fenvalin.pf.feature.availability.impl.ui.AvailabilityViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.availability.impl.ui.AvailabilityViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.operations.impl.data.CategoriesRepositoryImpl;
import ru.fenvalin.pf.feature.operations.impl.data.OperationsRepositoryImpl;
import ru.fenvalin.pf.feature.operations.impl.di.OperationsEntry;
import ru.fenvalin.pf.feature.operations.impl.ui.DetailViewModel;
import ru.fenvalin.pf.feature.operations.impl.ui.DetailViewModel_HiltModules;
import ru.fenvalin.pf.feature.operations.impl.ui.DetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.operations.impl.ui.DetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.operations.impl.ui.FeedViewModel;
import ru.fenvalin.pf.feature.operations.impl.ui.FeedViewModel_HiltModules;
import ru.fenvalin.pf.feature.operations.impl.ui.FeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.operations.impl.ui.FeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.operations.impl.ui.SearchViewModel;
import ru.fenvalin.pf.feature.operations.impl.ui.SearchViewModel_HiltModules;
import ru.fenvalin.pf.feature.operations.impl.ui.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.operations.impl.ui.SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.profile.impl.data.AndroidBootCounter;
import ru.fenvalin.pf.feature.profile.impl.data.KnownZoneStore;
import ru.fenvalin.pf.feature.profile.impl.data.PendingZoneStore;
import ru.fenvalin.pf.feature.profile.impl.data.SystemDeviceZone;
import ru.fenvalin.pf.feature.profile.impl.data.TimeZoneChecker;
import ru.fenvalin.pf.feature.profile.impl.data.TimeZoneSyncImpl;
import ru.fenvalin.pf.feature.profile.impl.data.ZoneSyncStateStore;
import ru.fenvalin.pf.feature.profile.impl.di.ProfileEntry;
import ru.fenvalin.pf.feature.profile.impl.ui.DeleteAccountViewModel;
import ru.fenvalin.pf.feature.profile.impl.ui.DeleteAccountViewModel_HiltModules;
import ru.fenvalin.pf.feature.profile.impl.ui.DeleteAccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.profile.impl.ui.DeleteAccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.profile.impl.ui.ProfileViewModel;
import ru.fenvalin.pf.feature.profile.impl.ui.ProfileViewModel_HiltModules;
import ru.fenvalin.pf.feature.profile.impl.ui.ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.profile.impl.ui.ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.statements.impl.data.StatementsRepositoryImpl;
import ru.fenvalin.pf.feature.statements.impl.di.StatementsEntry;
import ru.fenvalin.pf.feature.statements.impl.ui.HistoryViewModel;
import ru.fenvalin.pf.feature.statements.impl.ui.HistoryViewModel_HiltModules;
import ru.fenvalin.pf.feature.statements.impl.ui.HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.statements.impl.ui.HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.statements.impl.ui.ResultViewModel;
import ru.fenvalin.pf.feature.statements.impl.ui.ResultViewModel_HiltModules;
import ru.fenvalin.pf.feature.statements.impl.ui.ResultViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.statements.impl.ui.ResultViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.statements.impl.ui.UnreadLinesViewModel;
import ru.fenvalin.pf.feature.statements.impl.ui.UnreadLinesViewModel_HiltModules;
import ru.fenvalin.pf.feature.statements.impl.ui.UnreadLinesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.statements.impl.ui.UnreadLinesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.feature.statements.impl.ui.UploadViewModel;
import ru.fenvalin.pf.feature.statements.impl.ui.UploadViewModel_HiltModules;
import ru.fenvalin.pf.feature.statements.impl.ui.UploadViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ru.fenvalin.pf.feature.statements.impl.ui.UploadViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ru.fenvalin.pf.mock.MockPfApi;
import ru.fenvalin.pf.mock.di.MockModule_AnalyticsFactory;
import ru.fenvalin.pf.mock.di.MockModule_AssistantFactory;
import ru.fenvalin.pf.mock.di.MockModule_AuthFactory;
import ru.fenvalin.pf.mock.di.MockModule_CategoriesFactory;
import ru.fenvalin.pf.mock.di.MockModule_MockApiFactory;
import ru.fenvalin.pf.mock.di.MockModule_OperationsFactory;
import ru.fenvalin.pf.mock.di.MockModule_ProfileFactory;
import ru.fenvalin.pf.mock.di.MockModule_StatementsFactory;
import ru.fenvalin.pf.providers.crash.tracer.TracerCrashReporter;
import ru.fenvalin.pf.providers.toggles.local.LocalFeatureFlags;
import ru.fenvalin.pf.providers.tracking.log.LogTracker;

/**
 * Static entry point into the container tree; the private constructor below prevents instances, so
 * the only way in is builder().
 */
public final class DaggerPfApplication_HiltComponents_SingletonC {
  private DaggerPfApplication_HiltComponents_SingletonC() {
  }

  /**
   * Each call returns an independent Builder, and nothing is shared between builders until build()
   * creates a container.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the single input the application container needs. Every build() call yields a
   * separate SingletonCImpl with its own set of singletons, so calling it twice gives two
   * unrelated graphs.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // Preconditions.checkNotNull throws NullPointerException right here on a null module, so the
      // failure points at the caller rather than at build().
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public PfApplication_HiltComponents.SingletonC build() {
      // Throws IllegalStateException if applicationContextModule() was never called; almost every
      // provider below reads the application context from this module, so no container is built
      // without it.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Holds every application-wide binding as a provider field. Objects are created on first get()
   * and then cached, and child containers reach these fields through the singletonCImpl reference
   * they receive.
   */
  private static final class SingletonCImpl extends PfApplication_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self-reference passed to every SwitchingProvider and child builder so they can read this
     * container's provider fields after construction finishes.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Each provider field below is assigned exactly once, in initialize or initialize2. Each wraps
     * a SwitchingProvider in DoubleCheck, so the first get() builds the object and every later
     * get() returns that same instance.
     */
    Provider<LogTracker> logTrackerProvider;

    Provider<TracerCrashReporter> tracerCrashReporterProvider;

    /**
     * Holds the composite reporter produced from setOfCrashReporter(), which is itself built from
     * the LogTracker and TracerCrashReporter instances cached by the two fields above.
     */
    Provider<CrashReporter> crashReporterProvider;

    /**
     * The one preferences DataStore in the graph. Feature flags, the token store, passcode store,
     * app preferences, idempotency keys, the statements and session repositories and the three
     * zone stores all receive this same instance.
     */
    Provider<DataStore<Preferences>> preferencesProvider;

    Provider<LocalFeatureFlags> localFeatureFlagsProvider;

    /**
     * CrashContextSync depends on both the composite crash reporter and LocalFeatureFlags, so its
     * first get() forces the DataStore into existence as well.
     */
    Provider<CrashContextSync> crashContextProvider;

    Provider<ReportZone> reportZoneProvider;

    Provider<Clock> clockProvider;

    Provider<EncryptedTokenStore> encryptedTokenStoreProvider;

    Provider<ElapsedClock> elapsedClockProvider;

    Provider<ServiceGate> serviceGateProvider;

    /**
     * One cached MockPfApi backs every API interface field below. ProfileApi, AuthApi,
     * AnalyticsApi, AssistantApi, OperationsApi, CategoriesApi and StatementsApi are each obtained
     * from it through a MockModule factory.
     */
    Provider<MockPfApi> mockApiProvider;

    Provider<ProfileApi> profileProvider;

    Provider<AuthApi> authProvider;

    Provider<SignInFlow> signInFlowProvider;

    /**
     * Session state shared through this single cached instance by TimeZoneSyncImpl,
     * TimeZoneChecker, AppLockImpl, MainActivity and several view models.
     */
    Provider<SessionRepositoryImpl> sessionRepositoryImplProvider;

    Provider<TimeZoneChecker> timeZoneCheckerProvider;

    /**
     * Requested during application injection, so the checker, session repository, token store and
     * mock API chain are all built at that point.
     */
    Provider<TimeZoneSyncImpl> timeZoneSyncImplProvider;

    Provider<KeystorePasscodeCrypto> keystorePasscodeCryptoProvider;

    Provider<PasscodeStore> passcodeStoreProvider;

    /**
     * AppLockImpl is shared by MainActivity, ProfileViewModel and the four passcode and lock view
     * models, so lock state seen by one of them is the same object seen by the others.
     */
    Provider<AppLockImpl> appLockImplProvider;

    Provider<AppPreferences> appPreferencesProvider;

    Provider<AnalyticsApi> analyticsProvider;

    Provider<AssistantApi> assistantProvider;

    Provider<StatementsRepositoryImpl> statementsRepositoryImplProvider;

    Provider<OperationsRepositoryImpl> operationsRepositoryImplProvider;

    /**
     * IdempotencyKeys is read by ConsentViewModel and UploadViewModel and sits on the shared
     * DataStore.
     */
    Provider<IdempotencyKeys> idempotencyKeysProvider;

    Provider<OperationsApi> operationsProvider;

    Provider<CategoriesApi> categoriesProvider;

    Provider<CategoriesRepositoryImpl> categoriesRepositoryImplProvider;

    Provider<StatementsApi> statementsProvider;

    /**
     * Only creates provider wrappers and never calls get(), so constructing the container builds
     * no service objects and opens no DataStore.
     */
    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // initialize and initialize2 together assign every provider field. Both must finish before
      // any get(), because SwitchingProvider reads these fields at the moment it builds an object.
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);

    }

    /**
     * Builds a set with size hint 2 from the cached LogTracker and TracerCrashReporter. The method
     * is unscoped and rebuilds the set on every call, but within this container only case 0 calls
     * it, and DoubleCheck caches that result.
     */
    Set<CrashReporter> setOfCrashReporter() {
      return SetBuilder.<CrashReporter>newSetBuilder(2).add(logTrackerProvider.get()).add(tracerCrashReporterProvider.get()).build();
    }

    /**
     * The three zone stores are unscoped: each call wraps the shared DataStore in a new store
     * object. Within this container they are requested only while case 7 builds TimeZoneChecker,
     * which is cached, so one of each is made.
     */
    PendingZoneStore pendingZoneStore() {
      return new PendingZoneStore(preferencesProvider.get());
    }

    KnownZoneStore knownZoneStore() {
      return new KnownZoneStore(preferencesProvider.get());
    }

    ZoneSyncStateStore zoneSyncStateStore() {
      return new ZoneSyncStateStore(preferencesProvider.get());
    }

    /**
     * Unscoped like the zone stores. It takes the application context from the module on each call
     * and is used only by case 7.
     */
    AndroidBootCounter androidBootCounter() {
      return new AndroidBootCounter(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Unscoped, so a new check is built per call from the application context, LocalFeatureFlags,
     * the client version from AppModule and the shared ServiceGate. Its only caller here is
     * application injection.
     */
    MinVersionCheck minVersionCheck() {
      return AppModule_MinVersionCheckFactory.minVersionCheck(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), localFeatureFlagsProvider.get(), AppModule_ClientVersionFactory.clientVersion(), serviceGateProvider.get());
    }

    /**
     * A new entry per call. Unlike the other feature entries, it needs LocalFeatureFlags, so it is
     * built here where that provider lives and is called from ActivityCImpl.setOfFeatureEntry.
     */
    AssistantEntry assistantEntry() {
      return new AssistantEntry(localFeatureFlagsProvider.get());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // The id must name the matching case in SwitchingProvider.get(). Fields are assigned with
      // their dependencies first, for example LogTracker (1) and TracerCrashReporter (2) before
      // crashReporterProvider (0).
      this.logTrackerProvider = DoubleCheck.provider(new SwitchingProvider<LogTracker>(singletonCImpl, 1));
      this.tracerCrashReporterProvider = DoubleCheck.provider(new SwitchingProvider<TracerCrashReporter>(singletonCImpl, 2));
      this.crashReporterProvider = DoubleCheck.provider(new SwitchingProvider<CrashReporter>(singletonCImpl, 0));
      // The DataStore (5) is set before LocalFeatureFlags (4), which is set before
      // CrashContextSync (3), following the reads each case makes.
      this.preferencesProvider = DoubleCheck.provider(new SwitchingProvider<DataStore<Preferences>>(singletonCImpl, 5));
      this.localFeatureFlagsProvider = DoubleCheck.provider(new SwitchingProvider<LocalFeatureFlags>(singletonCImpl, 4));
      this.crashContextProvider = DoubleCheck.provider(new SwitchingProvider<CrashContextSync>(singletonCImpl, 3));
      // ReportZone (11) is assigned before Clock (10) because case 10 reads reportZoneProvider.
      this.reportZoneProvider = DoubleCheck.provider(new SwitchingProvider<ReportZone>(singletonCImpl, 11));
      this.clockProvider = DoubleCheck.provider(new SwitchingProvider<Clock>(singletonCImpl, 10));
      this.encryptedTokenStoreProvider = DoubleCheck.provider(new SwitchingProvider<EncryptedTokenStore>(singletonCImpl, 12));
      // ElapsedClock (14) precedes ServiceGate (13), whose case builds the gate from the elapsed
      // clock.
      this.elapsedClockProvider = DoubleCheck.provider(new SwitchingProvider<ElapsedClock>(singletonCImpl, 14));
      this.serviceGateProvider = DoubleCheck.provider(new SwitchingProvider<ServiceGate>(singletonCImpl, 13));
      // MockPfApi (9) follows the clock, token store, elapsed clock and service gate, the four
      // cached providers its case reads; ProfileApi (8) follows it.
      this.mockApiProvider = DoubleCheck.provider(new SwitchingProvider<MockPfApi>(singletonCImpl, 9));
      this.profileProvider = DoubleCheck.provider(new SwitchingProvider<ProfileApi>(singletonCImpl, 8));
      this.authProvider = DoubleCheck.provider(new SwitchingProvider<AuthApi>(singletonCImpl, 16));
      this.signInFlowProvider = DoubleCheck.provider(new SwitchingProvider<SignInFlow>(singletonCImpl, 17));
      // The session repository (15) comes after AuthApi (16) and SignInFlow (17), which are among
      // its nine constructor inputs.
      this.sessionRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<SessionRepositoryImpl>(singletonCImpl, 15));
      this.timeZoneCheckerProvider = DoubleCheck.provider(new SwitchingProvider<TimeZoneChecker>(singletonCImpl, 7));
      // TimeZoneSyncImpl (6) is last in its group because its case reads both the checker (7) and
      // the session repository (15).
      this.timeZoneSyncImplProvider = DoubleCheck.provider(new SwitchingProvider<TimeZoneSyncImpl>(singletonCImpl, 6));
      this.keystorePasscodeCryptoProvider = DoubleCheck.provider(new SwitchingProvider<KeystorePasscodeCrypto>(singletonCImpl, 20));
      this.passcodeStoreProvider = DoubleCheck.provider(new SwitchingProvider<PasscodeStore>(singletonCImpl, 19));
      // The crypto (20), passcode store (19) and lock (18) are chained in that order: the store
      // wraps the crypto, and the lock wraps the store and the session.
      this.appLockImplProvider = DoubleCheck.provider(new SwitchingProvider<AppLockImpl>(singletonCImpl, 18));
      this.appPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<AppPreferences>(singletonCImpl, 21));
      this.analyticsProvider = DoubleCheck.provider(new SwitchingProvider<AnalyticsApi>(singletonCImpl, 22));
      this.assistantProvider = DoubleCheck.provider(new SwitchingProvider<AssistantApi>(singletonCImpl, 23));
      this.statementsRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<StatementsRepositoryImpl>(singletonCImpl, 24));
    }

    /**
     * Finishes the provider assignments. The constructor calls it immediately after initialize, so
     * no caller ever observes these fields unset.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.operationsRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<OperationsRepositoryImpl>(singletonCImpl, 25));
      this.idempotencyKeysProvider = DoubleCheck.provider(new SwitchingProvider<IdempotencyKeys>(singletonCImpl, 26));
      this.operationsProvider = DoubleCheck.provider(new SwitchingProvider<OperationsApi>(singletonCImpl, 27));
      // CategoriesApi (29) is assigned before CategoriesRepositoryImpl (28), whose case reads
      // categoriesProvider.
      this.categoriesProvider = DoubleCheck.provider(new SwitchingProvider<CategoriesApi>(singletonCImpl, 29));
      this.categoriesRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<CategoriesRepositoryImpl>(singletonCImpl, 28));
      this.statementsProvider = DoubleCheck.provider(new SwitchingProvider<StatementsApi>(singletonCImpl, 30));
    }

    /**
     * Delegates to injectPfApplication2 and discards its return value, because the instance is
     * filled in place.
     */
    @Override
    public void injectPfApplication(PfApplication pfApplication) {
      injectPfApplication2(pfApplication);
    }

    /**
     * Returns an empty set, so no binding in this graph supplies a value for this Hilt setting.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * Returns a new builder per call. Every retained component built from it points back at this
     * container and so shares its singletons.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Like retainedComponentBuilder, each call returns a new builder tied to this container.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Sets six members on the application. The order matters only for what gets built: the first
     * get() of each cached provider constructs it together with anything it depends on.
     */
    private PfApplication injectPfApplication2(PfApplication instance) {
      // Getting the composite reporter first builds LogTracker and TracerCrashReporter through
      // setOfCrashReporter. The tracker injected two lines below is therefore the same LogTracker
      // instance that went into that set.
      PfApplication_MembersInjector.injectCrashReporter(instance, crashReporterProvider.get());
      // CrashContextSync needs the reporter and LocalFeatureFlags. Building the flags in turn
      // creates the DataStore from the application context.
      PfApplication_MembersInjector.injectCrashContext(instance, crashContextProvider.get());
      PfApplication_MembersInjector.injectTracker(instance, logTrackerProvider.get());
      PfApplication_MembersInjector.injectFlags(instance, localFeatureFlagsProvider.get());
      // This is the heaviest step. It builds TimeZoneChecker, SessionRepositoryImpl, the token
      // store, the mock API and their dependencies, so an exception from any of those constructors
      // surfaces during application injection.
      PfApplication_MembersInjector.injectTimeZoneSync(instance, timeZoneSyncImplProvider.get());
      // A fresh MinVersionCheck per injection, because minVersionCheck() is unscoped. It still
      // reuses the cached flags and service gate.
      PfApplication_MembersInjector.injectMinVersionCheck(instance, minVersionCheck());
      return instance;
    }

    /**
     * One class serves every application-wide binding. The id fixed at construction picks the
     * object that get() builds, and other bindings are read through the container's cached fields.
     * It does no caching itself; the DoubleCheck around each instance does that.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Must equal one of the cases in get(); any other value makes get() throw AssertionError
       * carrying the id.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Example: the first clockProvider.get() enters DoubleCheck, which calls this method with
        // id 10. Case 10 asks reportZoneProvider, whose own first get() runs case 11. The clock is
        // then built from that zone, and both results are cached.
        switch (id) {
          case 0: // ru.fenvalin.pf.core.tracking.CrashReporter
          // Passes the set of the two cached reporters to AppModule, whose result becomes the
          // single CrashReporter held by crashReporterProvider.
          return (T) AppModule_CrashReporterFactory.crashReporter(singletonCImpl.setOfCrashReporter());

          case 1: // ru.fenvalin.pf.providers.tracking.log.LogTracker
          return (T) new LogTracker();

          case 2: // ru.fenvalin.pf.providers.crash.tracer.TracerCrashReporter
          // crashReportingEnabled() is read once, when the tracer reporter is first built, because
          // the constructed reporter is cached and this case does not run again.
          return (T) new TracerCrashReporter(AppModule.INSTANCE.crashReportingEnabled());

          case 3: // ru.fenvalin.pf.core.tracking.CrashContextSync
          // Both arguments are cached singletons, so the context sync is tied to the same reporter
          // and flags that the application receives.
          return (T) AppModule_CrashContextFactory.crashContext(singletonCImpl.crashReporterProvider.get(), singletonCImpl.localFeatureFlagsProvider.get());

          case 4: // ru.fenvalin.pf.providers.toggles.local.LocalFeatureFlags
          // Flags read both the application context and the shared DataStore, so the first flag
          // lookup anywhere also creates the DataStore.
          return (T) new LocalFeatureFlags(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.preferencesProvider.get());

          case 5: // androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences>
          // The DataStore is built from the application context supplied by the module, not from
          // any activity, and DoubleCheck keeps one instance for the container's lifetime.
          return (T) StorageModule_PreferencesFactory.preferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 6: // ru.fenvalin.pf.feature.profile.impl.data.TimeZoneSyncImpl
          // Gets a new SystemDeviceZone that is a separate object from the one case 7 creates for
          // TimeZoneChecker.
          return (T) new TimeZoneSyncImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.timeZoneCheckerProvider.get(), singletonCImpl.sessionRepositoryImplProvider.get(), new SystemDeviceZone());

          case 7: // ru.fenvalin.pf.feature.profile.impl.data.TimeZoneChecker
          // Ten arguments: profile API, session, the three unscoped zone stores, clock, a new
          // SystemDeviceZone, report zone, elapsed clock and a new boot counter. Both
          // profileProvider and sessionRepositoryImplProvider lead to MockPfApi, and DoubleCheck
          // makes them share one instance.
          return (T) new TimeZoneChecker(singletonCImpl.profileProvider.get(), singletonCImpl.sessionRepositoryImplProvider.get(), singletonCImpl.pendingZoneStore(), singletonCImpl.clockProvider.get(), new SystemDeviceZone(), singletonCImpl.reportZoneProvider.get(), singletonCImpl.knownZoneStore(), singletonCImpl.zoneSyncStateStore(), singletonCImpl.elapsedClockProvider.get(), singletonCImpl.androidBootCounter());

          case 8: // ru.fenvalin.pf.core.api.ProfileApi
          // Each API case (8, 16, 22, 23, 27, 29, 30) passes the one cached MockPfApi to its
          // MockModule factory.
          return (T) MockModule_ProfileFactory.profile(singletonCImpl.mockApiProvider.get());

          case 9: // ru.fenvalin.pf.mock.MockPfApi
          // Optional.empty() fills one of the mock factory's optional parameters with no value.
          // The client version is fetched from AppModule only once, because this binding is
          // cached.
          return (T) MockModule_MockApiFactory.mockApi(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.clockProvider.get(), singletonCImpl.encryptedTokenStoreProvider.get(), Optional.empty(), AppModule_ClientVersionFactory.clientVersion(), singletonCImpl.serviceGateProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 10: // ru.fenvalin.pf.core.common.time.Clock
          // The clock is derived from the cached ReportZone, so every clock user and every
          // ReportZone user agree on the same zone object.
          return (T) AppModule_ClockFactory.clock(singletonCImpl.reportZoneProvider.get());

          case 11: // ru.fenvalin.pf.core.common.time.ReportZone
          // Takes no inputs; the factory call runs once because the provider is cached.
          return (T) AppModule_ReportZoneFactory.reportZone();

          case 12: // ru.fenvalin.pf.core.storage.EncryptedTokenStore
          // The token store combines the application context with the shared DataStore. Session,
          // statements and UnreadLinesViewModel all receive this one instance.
          return (T) new EncryptedTokenStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.preferencesProvider.get());

          case 13: // ru.fenvalin.pf.core.common.availability.ServiceGate
          // The service gate is built from the elapsed clock and later handed to MockPfApi,
          // MinVersionCheck, MainActivity and AvailabilityViewModel as one instance.
          return (T) AppModule_ServiceGateFactory.serviceGate(singletonCImpl.elapsedClockProvider.get());

          case 14: // ru.fenvalin.pf.core.common.time.ElapsedClock
          return (T) AppModule_ElapsedClockFactory.elapsedClock();

          case 15: // ru.fenvalin.pf.feature.auth.impl.data.SessionRepositoryImpl
          // Nine inputs, all cached singletons. Building the session therefore also builds the
          // token store, the auth and profile APIs, the flags, both trackers, the DataStore,
          // SignInFlow and the elapsed clock.
          return (T) new SessionRepositoryImpl(singletonCImpl.encryptedTokenStoreProvider.get(), singletonCImpl.authProvider.get(), singletonCImpl.profileProvider.get(), singletonCImpl.localFeatureFlagsProvider.get(), singletonCImpl.logTrackerProvider.get(), singletonCImpl.crashReporterProvider.get(), singletonCImpl.preferencesProvider.get(), singletonCImpl.signInFlowProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 16: // ru.fenvalin.pf.core.api.AuthApi
          return (T) MockModule_AuthFactory.auth(singletonCImpl.mockApiProvider.get());

          case 17: // ru.fenvalin.pf.feature.auth.impl.domain.SignInFlow
          // Has no inputs but is cached, so SessionRepositoryImpl and the phone, call and consent
          // view models all share one SignInFlow object.
          return (T) new SignInFlow();

          case 18: // ru.fenvalin.pf.feature.applock.impl.data.AppLockImpl
          // The lock is built from the application context, the passcode store, the shared session
          // and the log tracker.
          return (T) new AppLockImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.passcodeStoreProvider.get(), singletonCImpl.sessionRepositoryImplProvider.get(), singletonCImpl.logTrackerProvider.get());

          case 19: // ru.fenvalin.pf.feature.applock.impl.data.PasscodeStore
          // Combines the shared DataStore with the cached keystore crypto; case 20 runs first if
          // the crypto has not been built yet.
          return (T) new PasscodeStore(singletonCImpl.preferencesProvider.get(), singletonCImpl.keystorePasscodeCryptoProvider.get());

          case 20: // ru.fenvalin.pf.feature.applock.impl.data.KeystorePasscodeCrypto
          // Needs only the application context; DoubleCheck keeps a single crypto instance.
          return (T) new KeystorePasscodeCrypto(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 21: // ru.fenvalin.pf.core.storage.AppPreferences
          // A thin wrapper over the shared DataStore, cached so MainActivity and ProfileViewModel
          // get the same instance.
          return (T) new AppPreferences(singletonCImpl.preferencesProvider.get());

          case 22: // ru.fenvalin.pf.core.api.AnalyticsApi
          return (T) MockModule_AnalyticsFactory.analytics(singletonCImpl.mockApiProvider.get());

          case 23: // ru.fenvalin.pf.core.api.AssistantApi
          return (T) MockModule_AssistantFactory.assistant(singletonCImpl.mockApiProvider.get());

          case 24: // ru.fenvalin.pf.feature.statements.impl.data.StatementsRepositoryImpl
          // Reads the shared DataStore and token store; many statement and operations view models
          // receive this cached repository.
          return (T) new StatementsRepositoryImpl(singletonCImpl.preferencesProvider.get(), singletonCImpl.encryptedTokenStoreProvider.get());

          case 25: // ru.fenvalin.pf.feature.operations.impl.data.OperationsRepositoryImpl
          // Takes no inputs but is still cached, so the feed, search, detail and analytics view
          // models share one repository instance.
          return (T) new OperationsRepositoryImpl();

          case 26: // ru.fenvalin.pf.core.storage.IdempotencyKeys
          // Built on the shared DataStore; ConsentViewModel and UploadViewModel receive this same
          // instance.
          return (T) new IdempotencyKeys(singletonCImpl.preferencesProvider.get());

          case 27: // ru.fenvalin.pf.core.api.OperationsApi
          return (T) MockModule_OperationsFactory.operations(singletonCImpl.mockApiProvider.get());

          case 28: // ru.fenvalin.pf.feature.operations.impl.data.CategoriesRepositoryImpl
          // Wraps the cached CategoriesApi; the detail and search view models share the result.
          return (T) new CategoriesRepositoryImpl(singletonCImpl.categoriesProvider.get());

          case 29: // ru.fenvalin.pf.core.api.CategoriesApi
          return (T) MockModule_CategoriesFactory.categories(singletonCImpl.mockApiProvider.get());

          case 30: // ru.fenvalin.pf.core.api.StatementsApi
          return (T) MockModule_StatementsFactory.statements(singletonCImpl.mockApiProvider.get());

          // Reached only if an id outside 0 to 30 is used, and signals a mismatch between a
          // field's id and the cases above.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Collects the SavedStateHandleHolder required for a retained component and links it to the
   * application container passed in by retainedComponentBuilder().
   */
  private static final class ActivityRetainedCBuilder implements PfApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // Rejects null immediately with NullPointerException.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public PfApplication_HiltComponents.ActivityRetainedC build() {
      // Throws IllegalStateException if savedStateHandleHolder() was not called before build().
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * One instance per retained activity scope. Its only binding of its own is the retained
   * lifecycle; everything else comes from the application container it references.
   */
  private static final class ActivityRetainedCImpl extends PfApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    /**
     * Self-reference handed to child builders and to this class's SwitchingProvider.
     */
    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Cached per retained component, so all callers inside one retained scope see the same
     * lifecycle object.
     */
    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Id 0 is the only case in this class's SwitchingProvider. DoubleCheck gives each retained
      // component exactly one lifecycle instance.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // A new builder per call. The activity containers it builds point at both this retained
      // component and the application container.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Returns the cached lifecycle, building it on the first call.
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same id-switching scheme as the application-wide provider, with id 0 as the only valid
     * value.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          // The Hilt lifecycle module factory takes no arguments; the DoubleCheck wrapper in
          // initialize caches its result.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Thrown for any id other than 0.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Collects the Activity required for an activity container, together with the two parent
   * containers fixed at creation.
   */
  private static final class ActivityCBuilder implements PfApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Rejects a null activity with NullPointerException at the call.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public PfApplication_HiltComponents.ActivityC build() {
      // Throws IllegalStateException if activity() was not called before build().
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Holds no cached bindings of its own. Everything it injects either comes from the application
   * container or is built fresh on each request.
   */
  private static final class ActivityCImpl extends PfApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Delegates to injectMainActivity2 and discards the returned instance, which is filled in
      // place.
      injectMainActivity2(mainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Pairs the view-model key map with a new ViewModelCBuilder for this activity's retained
      // component. Each call creates a fresh factory and builder.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Maps 20 view-model class names to the boolean from each class's KeyModule. LazyClassKeyMap
      // stores the keys as strings and matches them to Class objects on lookup. This list names
      // the same 20 classes as ViewModelCImpl.getHiltViewModelMap, and the two must be kept in
      // step.
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(20).put(AiConsentViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AiConsentViewModel_HiltModules.KeyModule.provide()).put(AnalyticsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AnalyticsViewModel_HiltModules.KeyModule.provide()).put(AvailabilityViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AvailabilityViewModel_HiltModules.KeyModule.provide()).put(CallViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CallViewModel_HiltModules.KeyModule.provide()).put(ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChatViewModel_HiltModules.KeyModule.provide()).put(ConfirmPasscodeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ConfirmPasscodeViewModel_HiltModules.KeyModule.provide()).put(ConsentViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ConsentViewModel_HiltModules.KeyModule.provide()).put(DeleteAccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DeleteAccountViewModel_HiltModules.KeyModule.provide()).put(DetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DetailViewModel_HiltModules.KeyModule.provide()).put(FeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeedViewModel_HiltModules.KeyModule.provide()).put(HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HistoryViewModel_HiltModules.KeyModule.provide()).put(PasscodeEntryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PasscodeEntryViewModel_HiltModules.KeyModule.provide()).put(PhoneViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PhoneViewModel_HiltModules.KeyModule.provide()).put(ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileViewModel_HiltModules.KeyModule.provide()).put(ResultViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ResultViewModel_HiltModules.KeyModule.provide()).put(SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SearchViewModel_HiltModules.KeyModule.provide()).put(SecurityViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SecurityViewModel_HiltModules.KeyModule.provide()).put(UnlockViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UnlockViewModel_HiltModules.KeyModule.provide()).put(UnreadLinesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UnreadLinesViewModel_HiltModules.KeyModule.provide()).put(UploadViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UploadViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // A fresh builder per call, linked to the same retained component as this activity.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Fragment containers built from it reference this activity container and both of its
      // parents.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // View containers built here reference this activity and its parents but define no bindings
      // of their own.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Builds seven feature entries: six constructed with no arguments and the assistant entry from
     * the application container. A new set and new entry objects are made on every call.
     */
    Set<FeatureEntry> setOfFeatureEntry() {
      return SetBuilder.<FeatureEntry>newSetBuilder(7).add(new AnalyticsEntry()).add(new AppLockEntry()).add(singletonCImpl.assistantEntry()).add(new AuthEntry()).add(new OperationsEntry()).add(new ProfileEntry()).add(new StatementsEntry()).build();
    }

    private MainActivity injectMainActivity2(MainActivity instance) {
      // MainActivity gets a new entry set at each injection. A recreated activity therefore
      // receives new entry objects but the same singleton session, lock, gate and preferences.
      MainActivity_MembersInjector.injectEntries(instance, setOfFeatureEntry());
      // If application injection ran first, this returns the SessionRepositoryImpl already built
      // as a dependency of TimeZoneSyncImpl.
      MainActivity_MembersInjector.injectSession(instance, singletonCImpl.sessionRepositoryImplProvider.get());
      MainActivity_MembersInjector.injectAppLock(instance, singletonCImpl.appLockImplProvider.get());
      // AppLockScreensImpl and, two lines below, AvailabilityScreensImpl are constructed new for
      // each injection and take no inputs.
      MainActivity_MembersInjector.injectAppLockScreens(instance, new AppLockScreensImpl());
      MainActivity_MembersInjector.injectGate(instance, singletonCImpl.serviceGateProvider.get());
      MainActivity_MembersInjector.injectAvailabilityScreens(instance, new AvailabilityScreensImpl());
      MainActivity_MembersInjector.injectPreferences(instance, singletonCImpl.appPreferencesProvider.get());
      MainActivity_MembersInjector.injectFlags(instance, singletonCImpl.localFeatureFlagsProvider.get());
      // The same CrashContextSync instance that the application received, since it comes from the
      // cached provider.
      MainActivity_MembersInjector.injectCrashContext(instance, singletonCImpl.crashContextProvider.get());
      MainActivity_MembersInjector.injectClock(instance, singletonCImpl.clockProvider.get());
      // Clock and ReportZone are injected as the cached pair, and the clock was itself built from
      // this ReportZone.
      MainActivity_MembersInjector.injectReportZone(instance, singletonCImpl.reportZoneProvider.get());
      return instance;
    }
  }

  /**
   * Collects the View required for a view container hosted directly by an activity.
   */
  private static final class ViewCBuilder implements PfApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      // Rejects a null view with NullPointerException.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public PfApplication_HiltComponents.ViewC build() {
      // Throws IllegalStateException if view() was not called first.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Keeps references to its three parent containers and declares no bindings of its own.
   */
  private static final class ViewCImpl extends PfApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * One instance per view-model creation, built by ViewModelCBuilder with the SavedStateHandle and
   * lifecycle for that view model. It exposes the map Hilt uses to pick a provider by class.
   */
  private static final class ViewModelCImpl extends PfApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * The handle passed to this component's builder; cases 4, 8, 14, 15 and 18 pass it to their
     * view models.
     */
    private final SavedStateHandle savedStateHandle;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Unlike the application providers, these fields hold plain SwitchingProviders without
     * DoubleCheck, so each get() constructs a new view model.
     */
    Provider<AiConsentViewModel> aiConsentViewModelProvider;

    Provider<AnalyticsViewModel> analyticsViewModelProvider;

    Provider<AvailabilityViewModel> availabilityViewModelProvider;

    Provider<CallViewModel> callViewModelProvider;

    Provider<ChatViewModel> chatViewModelProvider;

    Provider<ConfirmPasscodeViewModel> confirmPasscodeViewModelProvider;

    Provider<ConsentViewModel> consentViewModelProvider;

    Provider<DeleteAccountViewModel> deleteAccountViewModelProvider;

    Provider<DetailViewModel> detailViewModelProvider;

    Provider<FeedViewModel> feedViewModelProvider;

    Provider<HistoryViewModel> historyViewModelProvider;

    Provider<PasscodeEntryViewModel> passcodeEntryViewModelProvider;

    Provider<PhoneViewModel> phoneViewModelProvider;

    Provider<ProfileViewModel> profileViewModelProvider;

    Provider<ResultViewModel> resultViewModelProvider;

    Provider<SearchViewModel> searchViewModelProvider;

    Provider<SecurityViewModel> securityViewModelProvider;

    Provider<UnlockViewModel> unlockViewModelProvider;

    Provider<UnreadLinesViewModel> unreadLinesViewModelProvider;

    Provider<UploadViewModel> uploadViewModelProvider;

    ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      // Only creates the twenty providers; no view model is constructed until one of them is asked
      // for.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Ids 0 to 19 follow the alphabetical order of the view-model classes and must match the
      // cases in SwitchingProvider.get().
      this.aiConsentViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.analyticsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.availabilityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.callViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.chatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.confirmPasscodeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.consentViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.deleteAccountViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.detailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.feedViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.historyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.passcodeEntryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.phoneViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.profileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.resultViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.securityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.unlockViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.unreadLinesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.uploadViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Keys are class-name strings resolved lazily by LazyClassKeyMap, and values are the
      // providers themselves, so only the view model Hilt actually asks for gets built. The raw
      // MapBuilder cast lets these provider fields sit under the declared
      // javax.inject.Provider<ViewModel> value type.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(((MapBuilder) MapBuilder.newMapBuilder(20)).put(AiConsentViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, aiConsentViewModelProvider).put(AnalyticsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, analyticsViewModelProvider).put(AvailabilityViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, availabilityViewModelProvider).put(CallViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, callViewModelProvider).put(ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, chatViewModelProvider).put(ConfirmPasscodeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, confirmPasscodeViewModelProvider).put(ConsentViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, consentViewModelProvider).put(DeleteAccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, deleteAccountViewModelProvider).put(DetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, detailViewModelProvider).put(FeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, feedViewModelProvider).put(HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, historyViewModelProvider).put(PasscodeEntryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, passcodeEntryViewModelProvider).put(PhoneViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, phoneViewModelProvider).put(ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, profileViewModelProvider).put(ResultViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, resultViewModelProvider).put(SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, searchViewModelProvider).put(SecurityViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, securityViewModelProvider).put(UnlockViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, unlockViewModelProvider).put(UnreadLinesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, unreadLinesViewModelProvider).put(UploadViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, uploadViewModelProvider).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Empty, so no view model in this container is supplied through the assisted map.
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * Builds a view model by id. Shared services are read from the application container's cached
     * providers, and SavedStateHandle is read from the owning ViewModelCImpl.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Example: a request for ChatViewModel reaches id 4. That case passes this component's
        // SavedStateHandle plus the cached assistant API, log tracker, clock, elapsed clock and
        // profile API.
        switch (id) {
          case 0: // ru.fenvalin.pf.feature.assistant.impl.ui.AiConsentViewModel 
          // Takes only the auth and profile APIs and the elapsed clock, all cached singletons.
          return (T) new AiConsentViewModel(singletonCImpl.authProvider.get(), singletonCImpl.profileProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 1: // ru.fenvalin.pf.feature.analytics.impl.ui.AnalyticsViewModel 
          // Nine cached inputs, including both repositories and the session; building it may build
          // any of those singletons on first use.
          return (T) new AnalyticsViewModel(singletonCImpl.analyticsProvider.get(), singletonCImpl.assistantProvider.get(), singletonCImpl.statementsRepositoryImplProvider.get(), singletonCImpl.operationsRepositoryImplProvider.get(), singletonCImpl.localFeatureFlagsProvider.get(), singletonCImpl.logTrackerProvider.get(), singletonCImpl.reportZoneProvider.get(), singletonCImpl.elapsedClockProvider.get(), singletonCImpl.sessionRepositoryImplProvider.get());

          case 2: // ru.fenvalin.pf.feature.availability.impl.ui.AvailabilityViewModel 
          // Reads the shared ServiceGate, so it observes the same gate that MainActivity and
          // MockPfApi use.
          return (T) new AvailabilityViewModel(singletonCImpl.serviceGateProvider.get(), singletonCImpl.authProvider.get(), singletonCImpl.clockProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 3: // ru.fenvalin.pf.feature.auth.impl.ui.CallViewModel 
          // Shares SignInFlow and the session with the phone and consent view models through the
          // cached providers.
          return (T) new CallViewModel(singletonCImpl.authProvider.get(), singletonCImpl.signInFlowProvider.get(), singletonCImpl.sessionRepositoryImplProvider.get(), singletonCImpl.localFeatureFlagsProvider.get(), singletonCImpl.logTrackerProvider.get(), singletonCImpl.clockProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 4: // ru.fenvalin.pf.feature.assistant.impl.ui.ChatViewModel 
          return (T) new ChatViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.assistantProvider.get(), singletonCImpl.logTrackerProvider.get(), singletonCImpl.clockProvider.get(), singletonCImpl.elapsedClockProvider.get(), singletonCImpl.profileProvider.get());

          case 5: // ru.fenvalin.pf.feature.applock.impl.ui.ConfirmPasscodeViewModel 
          // The four passcode and lock view models (cases 5, 11, 16, 17) each wrap the same cached
          // AppLockImpl.
          return (T) new ConfirmPasscodeViewModel(singletonCImpl.appLockImplProvider.get());

          case 6: // ru.fenvalin.pf.feature.auth.impl.ui.ConsentViewModel 
          // Receives the shared IdempotencyKeys along with the auth API, sign-in flow, session and
          // elapsed clock.
          return (T) new ConsentViewModel(singletonCImpl.authProvider.get(), singletonCImpl.signInFlowProvider.get(), singletonCImpl.sessionRepositoryImplProvider.get(), singletonCImpl.idempotencyKeysProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 7: // ru.fenvalin.pf.feature.profile.impl.ui.DeleteAccountViewModel 
          // Uses the shared session and profile API, so changes made through them are visible to
          // the other holders of those instances.
          return (T) new DeleteAccountViewModel(singletonCImpl.profileProvider.get(), singletonCImpl.sessionRepositoryImplProvider.get(), singletonCImpl.logTrackerProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 8: // ru.fenvalin.pf.feature.operations.impl.ui.DetailViewModel 
          // Receives this component's SavedStateHandle along with the operations API and both
          // repositories.
          return (T) new DetailViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.operationsProvider.get(), singletonCImpl.categoriesRepositoryImplProvider.get(), singletonCImpl.operationsRepositoryImplProvider.get(), singletonCImpl.logTrackerProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 9: // ru.fenvalin.pf.feature.operations.impl.ui.FeedViewModel 
          // operationsRepositoryImplProvider.get() is passed twice, so both of those constructor
          // parameters receive the same cached repository instance.
          return (T) new FeedViewModel(singletonCImpl.operationsProvider.get(), singletonCImpl.statementsRepositoryImplProvider.get(), singletonCImpl.operationsRepositoryImplProvider.get(), singletonCImpl.operationsRepositoryImplProvider.get(), singletonCImpl.localFeatureFlagsProvider.get(), singletonCImpl.logTrackerProvider.get(), singletonCImpl.reportZoneProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 10: // ru.fenvalin.pf.feature.statements.impl.ui.HistoryViewModel 
          // Combines the statements API with the cached statements repository, tracker, flags and
          // elapsed clock.
          return (T) new HistoryViewModel(singletonCImpl.statementsProvider.get(), singletonCImpl.statementsRepositoryImplProvider.get(), singletonCImpl.logTrackerProvider.get(), singletonCImpl.localFeatureFlagsProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 11: // ru.fenvalin.pf.feature.applock.impl.ui.PasscodeEntryViewModel 
          return (T) new PasscodeEntryViewModel(singletonCImpl.appLockImplProvider.get());

          case 12: // ru.fenvalin.pf.feature.auth.impl.ui.PhoneViewModel 
          // Shares the cached SignInFlow with CallViewModel and ConsentViewModel.
          return (T) new PhoneViewModel(singletonCImpl.authProvider.get(), singletonCImpl.signInFlowProvider.get(), singletonCImpl.logTrackerProvider.get(), singletonCImpl.clockProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 13: // ru.fenvalin.pf.feature.profile.impl.ui.ProfileViewModel 
          // Eleven cached inputs, the most of any view model, including the lock, the session and
          // the TimeZoneChecker built for application injection.
          return (T) new ProfileViewModel(singletonCImpl.profileProvider.get(), singletonCImpl.statementsProvider.get(), singletonCImpl.assistantProvider.get(), singletonCImpl.appPreferencesProvider.get(), singletonCImpl.sessionRepositoryImplProvider.get(), singletonCImpl.statementsRepositoryImplProvider.get(), singletonCImpl.localFeatureFlagsProvider.get(), singletonCImpl.logTrackerProvider.get(), singletonCImpl.appLockImplProvider.get(), singletonCImpl.timeZoneCheckerProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 14: // ru.fenvalin.pf.feature.statements.impl.ui.ResultViewModel 
          // Receives this component's SavedStateHandle, like the other four cases that take one.
          return (T) new ResultViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.statementsRepositoryImplProvider.get(), singletonCImpl.localFeatureFlagsProvider.get(), singletonCImpl.statementsProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 15: // ru.fenvalin.pf.feature.operations.impl.ui.SearchViewModel 
          // As in case 9, the operations repository is passed twice, and both arguments are the
          // same instance.
          return (T) new SearchViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.operationsProvider.get(), singletonCImpl.categoriesRepositoryImplProvider.get(), singletonCImpl.operationsRepositoryImplProvider.get(), singletonCImpl.operationsRepositoryImplProvider.get(), singletonCImpl.localFeatureFlagsProvider.get(), singletonCImpl.logTrackerProvider.get(), singletonCImpl.reportZoneProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 16: // ru.fenvalin.pf.feature.applock.impl.ui.SecurityViewModel 
          return (T) new SecurityViewModel(singletonCImpl.appLockImplProvider.get());

          case 17: // ru.fenvalin.pf.feature.applock.impl.ui.UnlockViewModel 
          return (T) new UnlockViewModel(singletonCImpl.appLockImplProvider.get());

          case 18: // ru.fenvalin.pf.feature.statements.impl.ui.UnreadLinesViewModel 
          // Reads the shared token store directly, along with this component's SavedStateHandle.
          return (T) new UnreadLinesViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.statementsProvider.get(), singletonCImpl.encryptedTokenStoreProvider.get(), singletonCImpl.elapsedClockProvider.get());

          case 19: // ru.fenvalin.pf.feature.statements.impl.ui.UploadViewModel 
          // The only view model here given a Context, and it is the application context from the
          // module.
          return (T) new UploadViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.statementsProvider.get(), singletonCImpl.statementsRepositoryImplProvider.get(), singletonCImpl.localFeatureFlagsProvider.get(), singletonCImpl.logTrackerProvider.get(), singletonCImpl.idempotencyKeysProvider.get(), singletonCImpl.clockProvider.get(), singletonCImpl.elapsedClockProvider.get());

          // Thrown for any id outside 0 to 19.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Collects the Fragment required for a fragment container, linked to the activity container that
   * created the builder.
   */
  private static final class FragmentCBuilder implements PfApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      // Rejects a null fragment with NullPointerException.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public PfApplication_HiltComponents.FragmentC build() {
      // Throws IllegalStateException if fragment() was not called first.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Holds references to its parent containers and adds no bindings of its own; view-model creation
   * is delegated to its activity.
   */
  private static final class FragmentCImpl extends PfApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    FragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity, so fragments resolve view models against the same key map and a
      // builder for the same retained component as their activity.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Builds view containers that also reference this fragment container.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Collects the View required for a view container that sits under a fragment.
   */
  private static final class ViewWithFragmentCBuilder implements PfApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      // Rejects a null view with NullPointerException.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public PfApplication_HiltComponents.ViewWithFragmentC build() {
      // Throws IllegalStateException if view() was not called first.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Keeps references to all four ancestor containers and declares no bindings of its own.
   */
  private static final class ViewWithFragmentCImpl extends PfApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Collects both inputs a view-model container needs. The retained component is fixed at
   * creation, so every view model built through it shares that retained scope.
   */
  private static final class ViewModelCBuilder implements PfApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // Each view-model container keeps the handle given here, and view models that accept one
      // receive it from ViewModelCImpl.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      // Required as well; a null lifecycle is rejected here with NullPointerException.
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public PfApplication_HiltComponents.ViewModelC build() {
      // Both checks throw IllegalStateException when a setter was skipped, so a view-model
      // container is never built with a missing handle or lifecycle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Collects the Service required for a service container under the application container.
   */
  private static final class ServiceCBuilder implements PfApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // Rejects a null service with NullPointerException.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public PfApplication_HiltComponents.ServiceC build() {
      // Throws IllegalStateException if service() was not called first.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Keeps only the application container reference and defines no bindings, so service injection
   * here provides nothing beyond the application-wide objects.
   */
  private static final class ServiceCImpl extends PfApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }
}
