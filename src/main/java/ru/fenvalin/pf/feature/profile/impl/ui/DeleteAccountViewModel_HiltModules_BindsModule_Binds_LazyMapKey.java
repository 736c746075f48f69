/*
 * Records the qualified class name of DeleteAccountViewModel as a lazy map key string, with a
 * field of that type.
 */
package ru.fenvalin.pf.feature.profile.impl.ui;

public final class DeleteAccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DeleteAccountViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.profile.impl.ui.DeleteAccountViewModel";
}
