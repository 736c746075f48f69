/*
 * Dagger factory that builds KeystorePasscodeCrypto from a single Context provider. Because it
 * carries that provider, it is not a shared singleton like the no-argument factories, so create()
 * returns a new factory each time. Each get() resolves the Context and constructs a fresh
 * instance.
 */
package ru.fenvalin.pf.feature.applock.impl.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class KeystorePasscodeCrypto_Factory implements Factory<KeystorePasscodeCrypto> {
  private final Provider<Context> contextProvider;

  public KeystorePasscodeCrypto_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public KeystorePasscodeCrypto get() {
    return newInstance(contextProvider.get());
  }

  public static KeystorePasscodeCrypto_Factory create(Provider<Context> contextProvider) {
    return new KeystorePasscodeCrypto_Factory(contextProvider);
  }

  public static KeystorePasscodeCrypto newInstance(Context context) {
    return new KeystorePasscodeCrypto(context);
  }
}
