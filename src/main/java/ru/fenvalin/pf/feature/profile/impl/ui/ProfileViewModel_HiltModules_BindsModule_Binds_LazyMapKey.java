/*
 * Stores the qualified class name of ProfileViewModel as BindsModule's lazy map key, beside a
 * field of that type.
 */
package ru.fenvalin.pf.feature.profile.impl.ui;

public final class ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.profile.impl.ui.ProfileViewModel";
}
