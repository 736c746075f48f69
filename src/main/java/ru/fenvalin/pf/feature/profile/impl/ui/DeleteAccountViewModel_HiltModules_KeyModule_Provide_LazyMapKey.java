/*
 * Keeps the qualified name of DeleteAccountViewModel as the key string for KeyModule's entry, plus
 * a field of that type.
 */
package ru.fenvalin.pf.feature.profile.impl.ui;

public final class DeleteAccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DeleteAccountViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.profile.impl.ui.DeleteAccountViewModel";
}
