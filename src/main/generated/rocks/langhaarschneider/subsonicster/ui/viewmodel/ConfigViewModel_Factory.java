/*
 * Builds ConfigViewModel instances for Dagger from a ConfigDataStore provider and a
 * SubSonicRepository provider; both are resolved on every get call and passed in that order to the
 * constructor through newInstance.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Provider;

import rocks.langhaarschneider.subsonicster.data.local.ConfigDataStore;
import rocks.langhaarschneider.subsonicster.data.repository.SubSonicRepository;

public final class ConfigViewModel_Factory implements Factory<ConfigViewModel> {
  private final Provider<ConfigDataStore> configDataStoreProvider;

  private final Provider<SubSonicRepository> subSonicRepositoryProvider;

  private ConfigViewModel_Factory(Provider<ConfigDataStore> configDataStoreProvider,
      Provider<SubSonicRepository> subSonicRepositoryProvider) {
    this.configDataStoreProvider = configDataStoreProvider;
    this.subSonicRepositoryProvider = subSonicRepositoryProvider;
  }

  @Override
  public ConfigViewModel get() {
    // A new view model is returned on each call, but whether the store and repository are shared
    // between view models depends on the scope of the providers passed to create.
    return newInstance(configDataStoreProvider.get(), subSonicRepositoryProvider.get());
  }

  public static ConfigViewModel_Factory create(
      Provider<ConfigDataStore> configDataStoreProvider,
      Provider<SubSonicRepository> subSonicRepositoryProvider) {
    return new ConfigViewModel_Factory(configDataStoreProvider, subSonicRepositoryProvider);
  }

  public static ConfigViewModel newInstance(ConfigDataStore configDataStore,
      SubSonicRepository subSonicRepository) {
    return new ConfigViewModel(configDataStore, subSonicRepository);
  }
}
