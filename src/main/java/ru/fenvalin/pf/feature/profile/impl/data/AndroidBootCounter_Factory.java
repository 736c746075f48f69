/*
 * Builds AndroidBootCounter objects from a Context provider: get() asks the provider for a Context
 * and passes it to newInstance, which constructs a new counter on each call.
 */
package ru.fenvalin.pf.feature.profile.impl.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidBootCounter_Factory implements Factory<AndroidBootCounter> {
  private final Provider<Context> contextProvider;

  public AndroidBootCounter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidBootCounter get() {
    // The Context is resolved on each call, not when the factory is created.
    return newInstance(contextProvider.get());
  }

  public static AndroidBootCounter_Factory create(Provider<Context> contextProvider) {
    return new AndroidBootCounter_Factory(contextProvider);
  }

  public static AndroidBootCounter newInstance(Context context) {
    return new AndroidBootCounter(context);
  }
}
