package ru.fenvalin.pf.feature.applock.impl.ui;

public final class SecurityViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The typed field keeps the key class referenced, which the string name alone does not do.
   */
  static SecurityViewModel keepFieldType;

  // Fully qualified name of the map key class.
  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.applock.impl.ui.SecurityViewModel";
}
