/*
 * Declares the dependency-injection component tree for the app: a root singleton component plus
 * nested subcomponents for retained activity state, ViewModels, activities, fragments, views,
 * views inside fragments and services. Each child is attached to its parent by a small module
 * whose subcomponents attribute names the child and which binds the child's Builder to the
 * matching library builder interface. The tree is SingletonC holding ActivityRetainedC and
 * ServiceC, ActivityRetainedC holding ActivityC and ViewModelC, ActivityC holding FragmentC and
 * ViewC, and FragmentC holding ViewWithFragmentC. A child sees every binding of its ancestors, so
 * anything bound in a module of SingletonC is reachable from each subcomponent.
 */
package ru.fenvalin.pf;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

import ru.fenvalin.pf.core.storage.di.HiltWrapper_StorageBindings;
import ru.fenvalin.pf.core.storage.di.HiltWrapper_StorageModule;
import ru.fenvalin.pf.di.AppModule;
import ru.fenvalin.pf.feature.analytics.impl.di.HiltWrapper_AnalyticsModule;
import ru.fenvalin.pf.feature.analytics.impl.ui.AnalyticsViewModel_HiltModules;
import ru.fenvalin.pf.feature.applock.impl.di.HiltWrapper_AppLockModule;
import ru.fenvalin.pf.feature.applock.impl.ui.ConfirmPasscodeViewModel_HiltModules;
import ru.fenvalin.pf.feature.applock.impl.ui.PasscodeEntryViewModel_HiltModules;
import ru.fenvalin.pf.feature.applock.impl.ui.SecurityViewModel_HiltModules;
import ru.fenvalin.pf.feature.applock.impl.ui.UnlockViewModel_HiltModules;
import ru.fenvalin.pf.feature.assistant.impl.di.HiltWrapper_AssistantModule;
import ru.fenvalin.pf.feature.assistant.impl.ui.AiConsentViewModel_HiltModules;
import ru.fenvalin.pf.feature.assistant.impl.ui.ChatViewModel_HiltModules;
import ru.fenvalin.pf.feature.auth.impl.di.HiltWrapper_AuthModule;
import ru.fenvalin.pf.feature.auth.impl.ui.CallViewModel_HiltModules;
import ru.fenvalin.pf.feature.auth.impl.ui.ConsentViewModel_HiltModules;
import ru.fenvalin.pf.feature.auth.impl.ui.PhoneViewModel_HiltModules;
import ru.fenvalin.pf.feature.availability.impl.di.HiltWrapper_AvailabilityModule;
import ru.fenvalin.pf.feature.availability.impl.ui.AvailabilityViewModel_HiltModules;
import ru.fenvalin.pf.feature.operations.impl.di.HiltWrapper_OperationsModule;
import ru.fenvalin.pf.feature.operations.impl.ui.DetailViewModel_HiltModules;
import ru.fenvalin.pf.feature.operations.impl.ui.FeedViewModel_HiltModules;
import ru.fenvalin.pf.feature.operations.impl.ui.SearchViewModel_HiltModules;
import ru.fenvalin.pf.feature.profile.impl.di.HiltWrapper_ProfileModule;
import ru.fenvalin.pf.feature.profile.impl.ui.DeleteAccountViewModel_HiltModules;
import ru.fenvalin.pf.feature.profile.impl.ui.ProfileViewModel_HiltModules;
import ru.fenvalin.pf.feature.statements.impl.di.HiltWrapper_StatementsModule;
import ru.fenvalin.pf.feature.statements.impl.ui.HistoryViewModel_HiltModules;
import ru.fenvalin.pf.feature.statements.impl.ui.ResultViewModel_HiltModules;
import ru.fenvalin.pf.feature.statements.impl.ui.UnreadLinesViewModel_HiltModules;
import ru.fenvalin.pf.feature.statements.impl.ui.UploadViewModel_HiltModules;
import ru.fenvalin.pf.mock.di.HiltWrapper_MockConfigModule;
import ru.fenvalin.pf.mock.di.MockModule;
import ru.fenvalin.pf.providers.crash.tracer.HiltWrapper_TracerModule;
import ru.fenvalin.pf.providers.toggles.local.di.HiltWrapper_LocalTogglesModule;
import ru.fenvalin.pf.providers.tracking.log.HiltWrapper_LogTrackingModule;

/**
 * Acts only as a namespace for the nested components and builder modules.
 */
public final class PfApplication_HiltComponents {
  /**
   * Private so the holder is never instantiated; it carries no state of its own.
   */
  private PfApplication_HiltComponents() {}

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_AnalyticsModule.class,
          HiltWrapper_AppLockModule.class,
          HiltWrapper_AssistantModule.class,
          HiltWrapper_AuthModule.class,
          HiltWrapper_AvailabilityModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_LocalTogglesModule.class,
          HiltWrapper_LogTrackingModule.class,
          HiltWrapper_MockConfigModule.class,
          HiltWrapper_OperationsModule.class,
          HiltWrapper_ProfileModule.class,
          HiltWrapper_StatementsModule.class,
          HiltWrapper_StorageBindings.class,
          HiltWrapper_StorageModule.class,
          HiltWrapper_TracerModule.class,
          MockModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements PfApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Child of SingletonC and parent of ActivityC and ViewModelC through their builder modules. It
   * lists a KeyModule for twenty ViewModels, and ViewModelC lists a BindsModule for the same
   * twenty, one for one, so the two lists name the same set.
   */
  @Subcomponent(
      modules = {
          AiConsentViewModel_HiltModules.KeyModule.class,
          AnalyticsViewModel_HiltModules.KeyModule.class,
          AvailabilityViewModel_HiltModules.KeyModule.class,
          CallViewModel_HiltModules.KeyModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          ConfirmPasscodeViewModel_HiltModules.KeyModule.class,
          ConsentViewModel_HiltModules.KeyModule.class,
          DeleteAccountViewModel_HiltModules.KeyModule.class,
          DetailViewModel_HiltModules.KeyModule.class,
          FeedViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HistoryViewModel_HiltModules.KeyModule.class,
          PasscodeEntryViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          PhoneViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          ResultViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SecurityViewModel_HiltModules.KeyModule.class,
          UnlockViewModel_HiltModules.KeyModule.class,
          UnreadLinesViewModel_HiltModules.KeyModule.class,
          UploadViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Extends the library builder type so ActivityRetainedCBuilderModule can expose it under that
    // type; its build method is inherited from the supertype.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC, so ViewModels built here can use retained-activity and singleton
   * bindings but not activity or fragment ones, which live in a sibling branch. The
   * ViewModelFactoriesEntryPoint lets the library's ViewModel factory read the collected bindings
   * from this component.
   */
  @Subcomponent(
      modules = {
          AiConsentViewModel_HiltModules.BindsModule.class,
          AnalyticsViewModel_HiltModules.BindsModule.class,
          AvailabilityViewModel_HiltModules.BindsModule.class,
          CallViewModel_HiltModules.BindsModule.class,
          ChatViewModel_HiltModules.BindsModule.class,
          ConfirmPasscodeViewModel_HiltModules.BindsModule.class,
          ConsentViewModel_HiltModules.BindsModule.class,
          DeleteAccountViewModel_HiltModules.BindsModule.class,
          DetailViewModel_HiltModules.BindsModule.class,
          FeedViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HistoryViewModel_HiltModules.BindsModule.class,
          PasscodeEntryViewModel_HiltModules.BindsModule.class,
          PhoneViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          ResultViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SecurityViewModel_HiltModules.BindsModule.class,
          UnlockViewModel_HiltModules.BindsModule.class,
          UnreadLinesViewModel_HiltModules.BindsModule.class,
          UploadViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Exposed as ViewModelComponentBuilder by ViewModelCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC and parent of FragmentC and ViewC. Implementing
   * MainActivity_GeneratedInjector makes MainActivity injectable here, and the ViewModel factory
   * entry points let the library obtain an activity's default ViewModel factory from this
   * component.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Exposed as ActivityComponentBuilder by ActivityCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Installed in SingletonC, which is what makes ActivityRetainedC its child.
   */
  @dagger.Module(subcomponents = ActivityRetainedC.class)
  interface ActivityRetainedCBuilderModule {
    /**
     * Requests for the library builder type are answered with ActivityRetainedC.Builder;
     * subcomponent builders are unscoped, so each request yields a fresh builder for a new child
     * instance.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, placing ViewModelC beside ActivityC rather than under it.
   */
  @dagger.Module(subcomponents = ViewModelC.class)
  interface ViewModelCBuilderModule {
    /**
     * Lets code that knows only ViewModelComponentBuilder create a ViewModelC.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, making ActivityC its child.
   */
  @dagger.Module(subcomponents = ActivityC.class)
  interface ActivityCBuilderModule {
    /**
     * Maps the library activity builder type to ActivityC.Builder.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Child of ActivityC; its only module makes ViewWithFragmentC its child. The FragmentEntryPoint
   * lets the library fetch a fragment's default ViewModel factory here.
   */
  @Subcomponent(modules = ViewWithFragmentCBuilderModule.class)
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    /**
     * Exposed as FragmentComponentBuilder by FragmentCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf for views attached directly to an activity; with no modules it has only the bindings
   * inherited from ActivityC and above.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Exposed as ViewComponentBuilder by ViewCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Leaf below FragmentC for views created within a fragment; unlike ViewC it also inherits
   * fragment bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * Exposed as ViewWithFragmentComponentBuilder by ViewWithFragmentCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Installed in ActivityC, making FragmentC its child.
   */
  @dagger.Module(subcomponents = FragmentC.class)
  interface FragmentCBuilderModule {
    /**
     * Maps the library fragment builder type to FragmentC.Builder.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, making ViewC its child.
   */
  @dagger.Module(subcomponents = ViewC.class)
  interface ViewCBuilderModule {
    /**
     * Maps the library view builder type to ViewC.Builder.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in FragmentC, not ActivityC, so views built this way sit under a fragment.
   */
  @dagger.Module(subcomponents = ViewWithFragmentC.class)
  interface ViewWithFragmentCBuilderModule {
    /**
     * Maps the library builder type to ViewWithFragmentC.Builder.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Child of SingletonC with no modules, so services see only application-wide bindings, never
   * activity or ViewModel ones.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Exposed as ServiceComponentBuilder by ServiceCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Installed in SingletonC, making ServiceC its child.
   */
  @dagger.Module(subcomponents = ServiceC.class)
  interface ServiceCBuilderModule {
    /**
     * Lets the library's service component manager build a ServiceC through the generic builder
     * type.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
