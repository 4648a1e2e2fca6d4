/*
 * Exposes NetworkModule's default OkHttpClient binding as a Dagger Factory with no dependencies;
 * get forwards to NetworkModule.INSTANCE.provideDefaultOkHttpClient and rejects a null result.
 */
package rocks.langhaarschneider.subsonicster.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideDefaultOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideDefaultOkHttpClient();
  }

  public static NetworkModule_ProvideDefaultOkHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideDefaultOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDefaultOkHttpClient());
  }

  /**
   * The factory keeps no state, so one instance, built when the holder class is first loaded,
   * serves every create call.
   */
  private static final class InstanceHolder {
    static final NetworkModule_ProvideDefaultOkHttpClientFactory INSTANCE = new NetworkModule_ProvideDefaultOkHttpClientFactory();
  }
}
