/*
 * Supplies the fully qualified GameViewModel name as the string key for BindsModule's lazy map
 * entry.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel;

public final class GameViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static GameViewModel keepFieldType;

  public static String lazyClassKeyName = "rocks.langhaarschneider.subsonicster.ui.viewmodel.GameViewModel";
}
