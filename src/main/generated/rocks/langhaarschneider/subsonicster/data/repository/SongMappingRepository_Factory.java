/*
 * Supplies SongMappingRepository objects to Dagger by resolving an OkHttpClient and a Gson from
 * the stored providers on each get and passing them to the constructor through newInstance.
 */
package rocks.langhaarschneider.subsonicster.data.repository;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class SongMappingRepository_Factory implements Factory<SongMappingRepository> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private SongMappingRepository_Factory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public SongMappingRepository get() {
    return newInstance(okHttpClientProvider.get(), gsonProvider.get());
  }

  /**
   * The constructor is private, so this is the only way to obtain a factory.
   */
  public static SongMappingRepository_Factory create(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    return new SongMappingRepository_Factory(okHttpClientProvider, gsonProvider);
  }

  public static SongMappingRepository newInstance(OkHttpClient okHttpClient, Gson gson) {
    return new SongMappingRepository(okHttpClient, gson);
  }
}
