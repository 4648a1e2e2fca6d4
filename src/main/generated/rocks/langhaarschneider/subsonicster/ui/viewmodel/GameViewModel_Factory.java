/*
 * Builds GameViewModel objects for Dagger by keeping one provider per constructor dependency and
 * resolving them on each request. create wraps five providers in a factory. get asks each provider
 * for a value and passes the results to newInstance, which calls the constructor in the same
 * argument order. newInstance can also be called directly with ready-made dependencies.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Provider;

import rocks.langhaarschneider.subsonicster.data.local.ConfigDataStore;
import rocks.langhaarschneider.subsonicster.data.repository.CSVRepository;
import rocks.langhaarschneider.subsonicster.data.repository.SongMappingRepository;
import rocks.langhaarschneider.subsonicster.data.repository.SubSonicRepository;
import rocks.langhaarschneider.subsonicster.util.AudioPlayer;

public final class GameViewModel_Factory implements Factory<GameViewModel> {
  /**
   * Providers are stored instead of values, so each get call receives whatever instance the
   * provider supplies at that moment.
   */
  private final Provider<ConfigDataStore> configDataStoreProvider;

  private final Provider<SubSonicRepository> subSonicRepositoryProvider;

  private final Provider<SongMappingRepository> songMappingRepositoryProvider;

  private final Provider<CSVRepository> csvRepositoryProvider;

  private final Provider<AudioPlayer> audioPlayerProvider;

  /**
   * Private, so factories are obtained only through create.
   */
  private GameViewModel_Factory(Provider<ConfigDataStore> configDataStoreProvider,
      Provider<SubSonicRepository> subSonicRepositoryProvider,
      Provider<SongMappingRepository> songMappingRepositoryProvider,
      Provider<CSVRepository> csvRepositoryProvider,
      Provider<AudioPlayer> audioPlayerProvider) {
    this.configDataStoreProvider = configDataStoreProvider;
    this.subSonicRepositoryProvider = subSonicRepositoryProvider;
    this.songMappingRepositoryProvider = songMappingRepositoryProvider;
    this.csvRepositoryProvider = csvRepositoryProvider;
    this.audioPlayerProvider = audioPlayerProvider;
  }

  @Override
  public GameViewModel get() {
    // Each call builds a new GameViewModel. The providers are queried left to right, so if one
    // throws, the constructor never runs.
    return newInstance(configDataStoreProvider.get(), subSonicRepositoryProvider.get(), songMappingRepositoryProvider.get(), csvRepositoryProvider.get(), audioPlayerProvider.get());
  }

  public static GameViewModel_Factory create(
      Provider<ConfigDataStore> configDataStoreProvider,
      Provider<SubSonicRepository> subSonicRepositoryProvider,
      Provider<SongMappingRepository> songMappingRepositoryProvider,
      Provider<CSVRepository> csvRepositoryProvider,
      Provider<AudioPlayer> audioPlayerProvider) {
    return new GameViewModel_Factory(configDataStoreProvider, subSonicRepositoryProvider, songMappingRepositoryProvider, csvRepositoryProvider, audioPlayerProvider);
  }

  /**
   * The argument order must match the GameViewModel constructor. A change to that signature means
   * changing both this call and get.
   */
  public static GameViewModel newInstance(ConfigDataStore configDataStore,
      SubSonicRepository subSonicRepository, SongMappingRepository songMappingRepository,
      CSVRepository csvRepository, AudioPlayer audioPlayer) {
    return new GameViewModel(configDataStore, subSonicRepository, songMappingRepository, csvRepository, audioPlayer);
  }
}
