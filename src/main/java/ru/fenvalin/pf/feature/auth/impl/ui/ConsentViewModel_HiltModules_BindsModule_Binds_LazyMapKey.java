package ru.fenvalin.pf.feature.auth.impl.ui;

/**
 * Holds the type and class name used as the lazy class key of {@link ConsentViewModel}.
 */
public final class ConsentViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ConsentViewModel keepFieldType;

  /**
   * Must match ConsentViewModel's fully qualified name if that class moves.
   */
  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.auth.impl.ui.ConsentViewModel";
}
