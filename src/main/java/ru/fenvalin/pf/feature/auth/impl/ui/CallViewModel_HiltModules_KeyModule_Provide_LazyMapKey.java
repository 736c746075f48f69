package ru.fenvalin.pf.feature.auth.impl.ui;

/**
 * Holds the type and class name used as the lazy class key of {@link CallViewModel}.
 */
public final class CallViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CallViewModel keepFieldType;

  /**
   * Must match CallViewModel's fully qualified name if that class moves.
   */
  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.auth.impl.ui.CallViewModel";
}
