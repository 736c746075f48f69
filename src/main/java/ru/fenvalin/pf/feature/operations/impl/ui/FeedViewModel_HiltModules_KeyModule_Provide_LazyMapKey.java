/*
 * A field typed as FeedViewModel and its full class name, used for the key module's lazy class
 * key.
 */
package ru.fenvalin.pf.feature.operations.impl.ui;

public final class FeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FeedViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.operations.impl.ui.FeedViewModel";
}
