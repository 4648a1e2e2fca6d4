/*
 * Builds CSVPreviewViewModel instances for Dagger from a single CSVFileManager provider, which is
 * resolved on each get and passed to the constructor through newInstance.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Provider;

import rocks.langhaarschneider.subsonicster.data.local.CSVFileManager;

public final class CSVPreviewViewModel_Factory implements Factory<CSVPreviewViewModel> {
  private final Provider<CSVFileManager> csvFileManagerProvider;

  private CSVPreviewViewModel_Factory(Provider<CSVFileManager> csvFileManagerProvider) {
    this.csvFileManagerProvider = csvFileManagerProvider;
  }

  @Override
  public CSVPreviewViewModel get() {
    return newInstance(csvFileManagerProvider.get());
  }

  public static CSVPreviewViewModel_Factory create(
      Provider<CSVFileManager> csvFileManagerProvider) {
    return new CSVPreviewViewModel_Factory(csvFileManagerProvider);
  }

  /**
   * Static, so a caller that already holds a CSVFileManager can build the view model without a
   * provider.
   */
  public static CSVPreviewViewModel newInstance(CSVFileManager csvFileManager) {
    return new CSVPreviewViewModel(csvFileManager);
  }
}
