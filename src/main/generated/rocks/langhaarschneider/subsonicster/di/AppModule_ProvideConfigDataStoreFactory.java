/*
 * Exposes the ConfigDataStore binding declared in AppModule as a Dagger Factory: get resolves a
 * Context from the stored provider and delegates to AppModule.INSTANCE.provideConfigDataStore.
 */
package rocks.langhaarschneider.subsonicster.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import rocks.langhaarschneider.subsonicster.data.local.ConfigDataStore;

public final class AppModule_ProvideConfigDataStoreFactory implements Factory<ConfigDataStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideConfigDataStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ConfigDataStore get() {
    return provideConfigDataStore(contextProvider.get());
  }

  public static AppModule_ProvideConfigDataStoreFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideConfigDataStoreFactory(contextProvider);
  }

  public static ConfigDataStore provideConfigDataStore(Context context) {
    // checkNotNullFromProvides throws if the module method returns null, so a null store fails
    // here at injection time instead of later in a consumer.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideConfigDataStore(context));
  }
}
