package ru.fenvalin.pf.feature.statements.impl.ui;

/**
 * Хранит FQ-имя таргета для Hilt lazy map key.
 */
public final class HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * FQ-имя таргет-класса.
   */
  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.statements.impl.ui.HistoryViewModel";

  /**
   * Typed field that ties this key to HistoryViewModel. The string above must equal its full class
   * name.
   */
  static HistoryViewModel keepFieldType;
}
