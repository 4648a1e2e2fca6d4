/*
 * Builds CardConfigViewModel instances for Dagger from four dependencies: a CSVFileManager, a
 * ConfigDataStore, a CSVRepository and a SubSonicRepository. create stores one provider for each
 * dependency, and each get resolves them in that fixed order before newInstance passes them to the
 * constructor, which yields a new view model on every call.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Provider;

import rocks.langhaarschneider.subsonicster.data.local.CSVFileManager;
import rocks.langhaarschneider.subsonicster.data.local.ConfigDataStore;
import rocks.langhaarschneider.subsonicster.data.repository.CSVRepository;
import rocks.langhaarschneider.subsonicster.data.repository.SubSonicRepository;

public final class CardConfigViewModel_Factory implements Factory<CardConfigViewModel> {
  private final Provider<CSVFileManager> csvFileManagerProvider;

  private final Provider<ConfigDataStore> configDataStoreProvider;

  private final Provider<CSVRepository> csvRepositoryProvider;

  private final Provider<SubSonicRepository> subSonicRepositoryProvider;

  /**
   * Private, so factories come only through create.
   */
  private CardConfigViewModel_Factory(Provider<CSVFileManager> csvFileManagerProvider,
      Provider<ConfigDataStore> configDataStoreProvider,
      Provider<CSVRepository> csvRepositoryProvider,
      Provider<SubSonicRepository> subSonicRepositoryProvider) {
    this.csvFileManagerProvider = csvFileManagerProvider;
    this.configDataStoreProvider = configDataStoreProvider;
    this.csvRepositoryProvider = csvRepositoryProvider;
    this.subSonicRepositoryProvider = subSonicRepositoryProvider;
  }

  @Override
  public CardConfigViewModel get() {
    // The argument order must match newInstance's parameters; because all four providers have
    // distinct types, a mismatch fails to compile instead of passing the wrong object.
    return newInstance(csvFileManagerProvider.get(), configDataStoreProvider.get(), csvRepositoryProvider.get(), subSonicRepositoryProvider.get());
  }

  public static CardConfigViewModel_Factory create(
      Provider<CSVFileManager> csvFileManagerProvider,
      Provider<ConfigDataStore> configDataStoreProvider,
      Provider<CSVRepository> csvRepositoryProvider,
      Provider<SubSonicRepository> subSonicRepositoryProvider) {
    return new CardConfigViewModel_Factory(csvFileManagerProvider, configDataStoreProvider, csvRepositoryProvider, subSonicRepositoryProvider);
  }

  /**
   * Static and provider-free, so a caller that already holds all four dependencies can build the
   * view model directly.
   */
  public static CardConfigViewModel newInstance(CSVFileManager csvFileManager,
      ConfigDataStore configDataStore, CSVRepository csvRepository,
      SubSonicRepository subSonicRepository) {
    return new CardConfigViewModel(csvFileManager, configDataStore, csvRepository, subSonicRepository);
  }
}
