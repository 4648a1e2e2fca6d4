/*
 * Supplies SubSonicRepository objects to Dagger; its single dependency, a
 * SubSonicApiServiceFactory, is fetched from the provider on each get and passed to the
 * constructor through newInstance.
 */
package rocks.langhaarschneider.subsonicster.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import rocks.langhaarschneider.subsonicster.di.SubSonicApiServiceFactory;

public final class SubSonicRepository_Factory implements Factory<SubSonicRepository> {
  private final Provider<SubSonicApiServiceFactory> apiServiceFactoryProvider;

  /**
   * Private, so factories come only from create.
   */
  private SubSonicRepository_Factory(
      Provider<SubSonicApiServiceFactory> apiServiceFactoryProvider) {
    this.apiServiceFactoryProvider = apiServiceFactoryProvider;
  }

  @Override
  public SubSonicRepository get() {
    return newInstance(apiServiceFactoryProvider.get());
  }

  public static SubSonicRepository_Factory create(
      Provider<SubSonicApiServiceFactory> apiServiceFactoryProvider) {
    return new SubSonicRepository_Factory(apiServiceFactoryProvider);
  }

  public static SubSonicRepository newInstance(SubSonicApiServiceFactory apiServiceFactory) {
    return new SubSonicRepository(apiServiceFactory);
  }
}
