/*
 * Wraps KeyModule.provide for CardConfigViewModel as a Dagger Factory of Boolean; get boxes the
 * true that provide returns, and create always returns one shared stateless holder instance.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel;

import dagger.internal.Factory;

public final class CardConfigViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CardConfigViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CardConfigViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final CardConfigViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CardConfigViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
