/*
 * Records the class-name string used as KeyModule's lazy map key for AnalyticsViewModel.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui;

public final class AnalyticsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.analytics.impl.ui.AnalyticsViewModel";

  static AnalyticsViewModel keepFieldType;
}
