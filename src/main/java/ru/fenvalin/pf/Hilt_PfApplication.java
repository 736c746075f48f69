/*
 * Holds the application-wide component. The supplier given to ApplicationComponentManager builds
 * it with an ApplicationContextModule wrapping this application, and generatedComponent() returns
 * it through that manager. hiltInternalInject() casts the component to
 * PfApplication_GeneratedInjector to fill PfApplication's fields.
 */
package ru.fenvalin.pf;

import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import ru.fenvalin.pf.providers.crash.tracer.CrashReportingApplication;

/**
 * Base of the @HiltAndroidApp application: builds the singleton component on first use and
 * injects PfApplication's fields in onCreate, before the application's own onCreate code after
 * its super call.
 */
public abstract class Hilt_PfApplication extends CrashReportingApplication implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerPfApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_PfApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Runs ahead of super.onCreate(), so the fields are set before
    // CrashReportingApplication.onCreate runs.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      // The flag makes injection happen once, even if a subclass calls hiltInternalInject again.
      injected = true;
      ((PfApplication_GeneratedInjector) generatedComponent()).injectPfApplication(UnsafeCasts.<PfApplication>unsafeCast(this));
    }
  }
}
