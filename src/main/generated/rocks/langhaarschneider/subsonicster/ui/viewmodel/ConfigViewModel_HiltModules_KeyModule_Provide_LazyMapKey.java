/*
 * Holds ConfigViewModel's fully qualified class name as the string key for KeyModule's lazy map
 * entry.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel;

public final class ConfigViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ConfigViewModel keepFieldType;

  public static String lazyClassKeyName = "rocks.langhaarschneider.subsonicster.ui.viewmodel.ConfigViewModel";
}
