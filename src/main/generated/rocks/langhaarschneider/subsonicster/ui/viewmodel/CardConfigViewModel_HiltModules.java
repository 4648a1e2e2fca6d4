/*
 * Declares two Dagger modules for CardConfigViewModel that add entries under the same lazy class
 * key: BindsModule binds the view model into a ViewModel map, and KeyModule puts true into a
 * Boolean map.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CardConfigViewModel_HiltModules {
  private CardConfigViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CardConfigViewModel.class)
    public abstract ViewModel binds(CardConfigViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CardConfigViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
