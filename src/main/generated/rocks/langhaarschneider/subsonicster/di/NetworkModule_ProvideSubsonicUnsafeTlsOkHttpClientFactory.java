/*
 * Exposes NetworkModule's provideSubsonicUnsafeTlsOkHttpClient binding as a stateless Dagger
 * Factory; get calls the module method, and the result is checked for null before it is returned.
 */
package rocks.langhaarschneider.subsonicster.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideSubsonicUnsafeTlsOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideSubsonicUnsafeTlsOkHttpClient();
  }

  public static NetworkModule_ProvideSubsonicUnsafeTlsOkHttpClientFactory create() {
    // Every create call returns the same holder instance, because the factory keeps no per-graph
    // state.
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideSubsonicUnsafeTlsOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSubsonicUnsafeTlsOkHttpClient());
  }

  private static final class InstanceHolder {
    static final NetworkModule_ProvideSubsonicUnsafeTlsOkHttpClientFactory INSTANCE = new NetworkModule_ProvideSubsonicUnsafeTlsOkHttpClientFactory();
  }
}
