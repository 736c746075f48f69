/*
 * A field typed as DetailViewModel and the string with its full class name, used for the key
 * module's lazy class key.
 */
package ru.fenvalin.pf.feature.operations.impl.ui;

public final class DetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DetailViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.operations.impl.ui.DetailViewModel";
}
