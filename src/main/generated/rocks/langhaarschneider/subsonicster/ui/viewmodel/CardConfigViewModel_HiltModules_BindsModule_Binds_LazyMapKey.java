/*
 * Holds CardConfigViewModel's fully qualified class name as the string key for BindsModule's lazy
 * map entry.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel;

public final class CardConfigViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CardConfigViewModel keepFieldType;

  public static String lazyClassKeyName = "rocks.langhaarschneider.subsonicster.ui.viewmodel.CardConfigViewModel";
}
