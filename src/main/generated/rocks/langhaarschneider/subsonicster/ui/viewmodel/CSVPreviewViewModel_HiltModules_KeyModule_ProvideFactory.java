/*
 * Wraps KeyModule.provide for CSVPreviewViewModel as a Dagger Factory of Boolean; get boxes the
 * true that provide returns, and create always returns one shared stateless holder instance.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel;

import dagger.internal.Factory;

public final class CSVPreviewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CSVPreviewViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CSVPreviewViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final CSVPreviewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CSVPreviewViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
