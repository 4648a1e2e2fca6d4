/*
 * Exposes NetworkModule's SubSonicApiServiceFactory binding to Dagger. It stores three providers,
 * two of them for OkHttpClient, and on each get resolves the okHttpClient, then the
 * unsafeTlsOkHttpClient, then Gson, passing all three in that order to
 * NetworkModule.INSTANCE.provideSubSonicApiServiceFactory and rejecting a null result.
 */
package rocks.langhaarschneider.subsonicster.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideSubSonicApiServiceFactoryFactory implements Factory<SubSonicApiServiceFactory> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * This has the same type as okHttpClientProvider, so the two are told apart only by their
   * position in create and the constructor; swapping those arguments would still compile and would
   * hand the module the wrong client.
   */
  private final Provider<OkHttpClient> unsafeTlsOkHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private NetworkModule_ProvideSubSonicApiServiceFactoryFactory(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<OkHttpClient> unsafeTlsOkHttpClientProvider, Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.unsafeTlsOkHttpClientProvider = unsafeTlsOkHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public SubSonicApiServiceFactory get() {
    return provideSubSonicApiServiceFactory(okHttpClientProvider.get(), unsafeTlsOkHttpClientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideSubSonicApiServiceFactoryFactory create(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<OkHttpClient> unsafeTlsOkHttpClientProvider, Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideSubSonicApiServiceFactoryFactory(okHttpClientProvider, unsafeTlsOkHttpClientProvider, gsonProvider);
  }

  public static SubSonicApiServiceFactory provideSubSonicApiServiceFactory(
      OkHttpClient okHttpClient, OkHttpClient unsafeTlsOkHttpClient, Gson gson) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSubSonicApiServiceFactory(okHttpClient, unsafeTlsOkHttpClient, gson));
  }
}
