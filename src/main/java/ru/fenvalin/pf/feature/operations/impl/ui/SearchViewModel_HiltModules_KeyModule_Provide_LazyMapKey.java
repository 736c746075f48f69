/*
 * A field typed as SearchViewModel and its full class name, used for the key module's lazy class
 * key.
 */
package ru.fenvalin.pf.feature.operations.impl.ui;

public final class SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SearchViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.operations.impl.ui.SearchViewModel";
}
