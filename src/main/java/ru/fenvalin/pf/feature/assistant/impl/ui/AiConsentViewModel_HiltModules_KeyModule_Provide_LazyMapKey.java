/*
 * Holds AiConsentViewModel's fully qualified class name as a string, for KeyModule's lazy class
 * key.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui;

public final class AiConsentViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AiConsentViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.assistant.impl.ui.AiConsentViewModel";
}
