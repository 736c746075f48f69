package ru.fenvalin.pf.feature.auth.impl.ui;

/**
 * Holds the type and class name used as the lazy class key of {@link PhoneViewModel}.
 */
public final class PhoneViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PhoneViewModel keepFieldType;

  /**
   * Must match PhoneViewModel's fully qualified name if that class moves.
   */
  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.auth.impl.ui.PhoneViewModel";
}
