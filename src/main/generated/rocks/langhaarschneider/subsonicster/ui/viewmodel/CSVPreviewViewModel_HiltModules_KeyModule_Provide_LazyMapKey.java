/*
 * Holds CSVPreviewViewModel's fully qualified class name as the string key for KeyModule's lazy
 * map entry.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel;

public final class CSVPreviewViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CSVPreviewViewModel keepFieldType;

  public static String lazyClassKeyName = "rocks.langhaarschneider.subsonicster.ui.viewmodel.CSVPreviewViewModel";
}
