/*
 * Field typed as AvailabilityViewModel ties the class to this holder; the string gives its full
 * name for the lazy key.
 */
package ru.fenvalin.pf.feature.availability.impl.ui;

public final class AvailabilityViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AvailabilityViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.fenvalin.pf.feature.availability.impl.ui.AvailabilityViewModel";
}
