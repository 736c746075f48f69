package ru.fenvalin.pf.feature.applock.impl.ui;

public final class UnlockViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The typed field keeps the key class referenced, which the string name alone does not do.
   */
  static UnlockViewModel keepFieldType;

  // Fully qualified name of the map key class.
  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.applock.impl.ui.UnlockViewModel";
}
