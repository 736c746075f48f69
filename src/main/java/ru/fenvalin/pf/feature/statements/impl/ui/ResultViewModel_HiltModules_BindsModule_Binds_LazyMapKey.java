package ru.fenvalin.pf.feature.statements.impl.ui;

/**
 * Хранит FQ-имя таргета для Hilt lazy map key.
 */
public final class ResultViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * FQ-имя таргет-класса.
   */
  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.statements.impl.ui.ResultViewModel";

  /**
   * Typed field that ties this key to ResultViewModel. The string above must equal its full class
   * name.
   */
  static ResultViewModel keepFieldType;
}
