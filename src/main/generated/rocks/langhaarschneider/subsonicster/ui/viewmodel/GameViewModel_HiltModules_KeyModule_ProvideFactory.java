/*
 * Exposes KeyModule.provide as a Dagger factory. Both get and provide delegate to it and return
 * true, and create always hands back one shared instance.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel;

import dagger.internal.Factory;

public final class GameViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GameViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GameViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM builds the shared instance only when this holder is first used in create.
   */
  private static final class InstanceHolder {
    static final GameViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GameViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
