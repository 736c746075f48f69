/*
 * Stores ChatViewModel's fully qualified class name as a string, for BindsModule's lazy class key.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui;

public final class ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ChatViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.assistant.impl.ui.ChatViewModel";
}
