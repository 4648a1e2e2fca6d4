/*
 * Builds CSVRepository instances for Dagger: the factory holds providers for a CSVFileManager and
 * an OkHttpClient, and get resolves both in that order before passing them to newInstance, which
 * calls the constructor directly.
 */
package rocks.langhaarschneider.subsonicster.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import rocks.langhaarschneider.subsonicster.data.local.CSVFileManager;

public final class CSVRepository_Factory implements Factory<CSVRepository> {
  private final Provider<CSVFileManager> csvFileManagerProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private CSVRepository_Factory(Provider<CSVFileManager> csvFileManagerProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.csvFileManagerProvider = csvFileManagerProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public CSVRepository get() {
    return newInstance(csvFileManagerProvider.get(), okHttpClientProvider.get());
  }

  public static CSVRepository_Factory create(Provider<CSVFileManager> csvFileManagerProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new CSVRepository_Factory(csvFileManagerProvider, okHttpClientProvider);
  }

  /**
   * Static and provider-free, so a caller that already holds both dependencies can build a
   * repository without a factory or providers.
   */
  public static CSVRepository newInstance(CSVFileManager csvFileManager,
      OkHttpClient okHttpClient) {
    return new CSVRepository(csvFileManager, okHttpClient);
  }
}
