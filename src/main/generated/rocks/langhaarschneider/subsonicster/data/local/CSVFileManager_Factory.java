/*
 * Builds CSVFileManager instances for Dagger's object graph: create stores the two providers, and
 * each get call pulls a Context and an OkHttpClient from them and hands both to newInstance, which
 * calls the constructor.
 */
package rocks.langhaarschneider.subsonicster.data.local;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class CSVFileManager_Factory implements Factory<CSVFileManager> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private CSVFileManager_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public CSVFileManager get() {
    // Both providers are queried on every call, so whether the context and client are shared
    // between managers depends on the scope of the providers passed to create.
    return newInstance(contextProvider.get(), okHttpClientProvider.get());
  }

  public static CSVFileManager_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new CSVFileManager_Factory(contextProvider, okHttpClientProvider);
  }

  public static CSVFileManager newInstance(Context context, OkHttpClient okHttpClient) {
    return new CSVFileManager(context, okHttpClient);
  }
}
