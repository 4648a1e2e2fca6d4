/*
 * Backs the card configuration screen with one CardConfigUiState held in a StateFlow that the UI
 * observes. Each public action launches a coroutine in viewModelScope and changes that state by
 * copying it. Actions that change the CSV set work in the same order: they act on the files first,
 * then update the stored set of CSV names and URLs in ConfigDataStore, then call loadCSVFiles to
 * rebuild the list from disk. checkAvailability reads one CSV through CSVRepository, searches
 * SubSonic for each song and publishes progress and missing titles as it goes. The diagnostics
 * flag is written to the store and read back through a collected flow.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import rocks.langhaarschneider.subsonicster.data.local.CSVFileManager
import rocks.langhaarschneider.subsonicster.data.local.ConfigDataStore
import rocks.langhaarschneider.subsonicster.data.repository.CSVRepository
import rocks.langhaarschneider.subsonicster.data.repository.SubSonicRepository

/**
 * Hilt supplies the four collaborators; the constructor also starts the file list load and the
 * diagnostics collection.
 */
@HiltViewModel
class CardConfigViewModel @Inject constructor(
    private val csvFileManager: CSVFileManager,
    private val configDataStore: ConfigDataStore,
    private val csvRepository: CSVRepository,
    private val subSonicRepository: SubSonicRepository,
) : ViewModel() {

    /**
     * Every update reads the current value and writes a copy with only some fields changed, so
     * fields owned by other actions survive. For example, a download does not clear availability
     * results.
     */
    private val _uiState = MutableStateFlow(CardConfigUiState())
    val uiState: StateFlow<CardConfigUiState> = _uiState.asStateFlow()

    /**
     * Both loaders launch their own coroutines, so neither waits for the other, and the
     * constructor returns before either has produced data.
     */
    init {
        loadCSVFiles()
        loadDiagnosticsState()
    }

    private fun loadDiagnosticsState() {
        viewModelScope.launch {
            // collect does not return while the flow keeps emitting, so this coroutine lives until
            // viewModelScope is cancelled. diagnosticsEnabled therefore follows every stored
            // change, including writes from setDiagnosticsEnabled.
            configDataStore.diagnosticsEnabledFlow.collect { enabled ->
                _uiState.value = _uiState.value.copy(diagnosticsEnabled = enabled)
            }
        }
    }

    private fun loadCSVFiles() {
        viewModelScope.launch {
            try {
                configDataStore.getCsvUrls()
                // The list shown is built from the file names on disk, not from the stored URL
                // set.
                val files = csvFileManager.getAllLocalFiles().map { it.name }

                _uiState.value = _uiState.value.copy(
                    csvFiles = files.toList()
                )
            } catch (e: Exception) {
                // On failure csvFiles keeps its previous value and only the error text is set.
                _uiState.value = _uiState.value.copy(
                    error = "Error loading CSV files: ${e.message}"
                )
            }
        }
    }

    fun updateDownloadUrl(url: String) {
        // Editing the URL clears the last download error so a stale message does not stay next to
        // new input.
        _uiState.value = _uiState.value.copy(downloadUrl = url, downloadError = null)
    }

    fun downloadCSV(url: String) {
        viewModelScope.launch {
            // The flag is raised and the old error cleared before any I/O, so the UI can show
            // progress at once.
            _uiState.value = _uiState.value.copy(isDownloading = true, downloadError = null)

            try {
                // A failure can arrive either as a failed Result or as a thrown exception; both
                // end up in downloadError with isDownloading reset.
                val result = csvFileManager.downloadAndSave(url)

                result.fold(
                    onSuccess = {
                        // Add URL to configuration
                        val currentUrls = configDataStore.getCsvUrls().toMutableSet()
                        currentUrls.add(url)
                        configDataStore.saveCSVUrls(currentUrls)

                        // Clear input and refresh file list
                        _uiState.value = _uiState.value.copy(
                            isDownloading = false,
                            downloadError = null,
                            downloadUrl = ""
                        )
                        loadCSVFiles()
                    },
                    onFailure = { error ->
                        _uiState.value = _uiState.value.copy(
                            isDownloading = false,
                            downloadError = error.message ?: "Download failed"
                        )
                    }
                )
            } catch (e: Exception) {
                // Uses the same fallback text as the Result failure branch, so both failure paths
                // look the same to the UI.
                _uiState.value = _uiState.value.copy(
                    isDownloading = false,
                    downloadError = e.message ?: "Download failed"
                )
            }
        }
    }

    /**
     * Imports every file named in a remote index one after another, collecting per-file failures
     * instead of stopping at the first one.
     */
    fun importAllSongseekerPlaylists() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isBulkImporting = true,
                bulkImportProgress = 0,
                bulkImportTotal = 0,
                bulkImportResult = null,
                error = null
            )
            try {
                // Only an index that fails to load or throws aborts the whole import; failures of
                // single files are handled inside the loop.
                val indexResult = csvFileManager.fetchPlaylistIndexFilenames()
                indexResult.fold(
                    onSuccess = { names ->
                        if (names.isEmpty()) {
                            _uiState.value = _uiState.value.copy(
                                isBulkImporting = false,
                                bulkImportResult = "No CSV files listed in index"
                            )
                            // return@fold leaves only this lambda, so nothing is saved and the
                            // file list is not reloaded for an empty index.
                            return@fold
                        }
                        val currentUrls = configDataStore.getCsvUrls().toMutableSet()
                        val failures = mutableListOf<String>()
                        names.forEachIndexed { index, filename ->
                            _uiState.value = _uiState.value.copy(
                                bulkImportProgress = index + 1,
                                bulkImportTotal = names.size
                            )
                            // Progress is published before each download. With 3 names, the UI
                            // shows 1/3 while the first file is being fetched. A failure adds a
                            // "name: message" line and the loop continues. The config is saved
                            // once after the loop with only the names that succeeded. With 5 names
                            // and 2 failures, the message reads "Imported 3/5. Failed:" followed
                            // by two lines.
                            val downloadResult = csvFileManager.downloadAndSave(filename)
                            downloadResult.fold(
                                onSuccess = { currentUrls.add(filename) },
                                onFailure = { failures.add("$filename: ${it.message ?: "unknown error"}") }
                            )
                        }
                        configDataStore.saveCSVUrls(currentUrls)
                        loadCSVFiles()
                        val message = if (failures.isEmpty()) {
                            "Imported ${names.size} CSV file(s) from songseeker-hitster-playlists."
                        } else {
                            "Imported ${names.size - failures.size}/${names.size}. Failed:\n" + failures.joinToString("\n")
                        }
                        _uiState.value = _uiState.value.copy(
                            isBulkImporting = false,
                            bulkImportProgress = 0,
                            bulkImportTotal = 0,
                            bulkImportResult = message
                        )
                    },
                    onFailure = {
                        _uiState.value = _uiState.value.copy(
                            isBulkImporting = false,
                            bulkImportResult = it.message ?: "Failed to load playlist index"
                        )
                    }
                )
            } catch (e: Exception) {
                // Also resets isBulkImporting so the UI leaves its busy state.
                _uiState.value = _uiState.value.copy(
                    isBulkImporting = false,
                    bulkImportResult = e.message ?: "Import failed"
                )
            }
        }
    }

    fun clearBulkImportResult() {
        _uiState.value = _uiState.value.copy(bulkImportResult = null)
    }

    /**
     * Copies a document picked by the user into filesDir/csv_files under the given name, then
     * records that name in the same stored set that holds the download URLs.
     */
    fun addLocalCSV(context: Context, uri: Uri, fileName: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isAdding = true, error = null)

            try {
                // Stream opening and copying block, so they run on the IO dispatcher while state
                // updates stay on the launching context.
                withContext(Dispatchers.IO) {
                    // openInputStream can return null, which the elvis turns into an exception so
                    // the catch block reports "Could not open file".
                    context.contentResolver.openInputStream(uri)?.use { inputStream ->
                        val csvDir = File(context.filesDir, "csv_files")
                        if (!csvDir.exists()) {
                            csvDir.mkdirs()
                        }

                        val file = File(csvDir, fileName)
                        // Names such as "../x.csv" or "a/b.csv" resolve to a parent other than
                        // csv_files and are rejected before anything is written. An existing file
                        // with the same name is overwritten by outputStream.
                        if (file.canonicalFile.parentFile != csvDir.canonicalFile) {
                            throw Exception("Invalid file name")
                        }
                        file.outputStream().use { outputStream ->
                            inputStream.copyTo(outputStream)
                        }
                    } ?: throw Exception("Could not open file")
                }

                // Add filename to configuration
                val currentUrls = configDataStore.getCsvUrls().toMutableSet()
                // Being a set, re-adding a file with the same name keeps a single entry.
                currentUrls.add(fileName)
                configDataStore.saveCSVUrls(currentUrls)

                _uiState.value = _uiState.value.copy(isAdding = false, error = null)
                // Refreshes the list so the copied file appears.
                loadCSVFiles()
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isAdding = false,
                    error = "Error adding file: ${e.message}"
                )
            }
        }
    }

    fun removeCSV(fileName: String) {
        viewModelScope.launch {
            try {
                // The stored name is removed only if the delete succeeded, so a failed delete
                // leaves both the disk and the config unchanged.
                val deleteResult = csvFileManager.delete(fileName)

                deleteResult.fold(
                    onSuccess = {
                        // Remove filename from configuration
                        val currentUrls = configDataStore.getCsvUrls().toMutableSet()
                        currentUrls.remove(fileName)
                        configDataStore.saveCSVUrls(currentUrls)

                        // Refresh file list
                        loadCSVFiles()
                    },
                    onFailure = { error ->
                        _uiState.value = _uiState.value.copy(
                            error = "Error removing file: ${error.message}"
                        )
                    }
                )
            } catch (e: Exception) {
                // Covers exceptions thrown outside the Result, using the same message prefix as
                // the failure branch.
                _uiState.value = _uiState.value.copy(
                    error = "Error removing file: ${e.message}"
                )
            }
        }
    }

    fun checkAvailability(fileName: String) {
        viewModelScope.launch {
            // Clears the previous run's results and progress before starting, so old missing songs
            // never mix with a new check.
            _uiState.value = _uiState.value.copy(
                isCheckingAvailability = true,
                availabilityResult = null,
                availabilityError = null,
                availabilityStatus = "Loading CSV file...",
                availabilityProgress = 0,
                availabilityTotal = 0,
                missingSongs = emptyList()
            )

            try {
                // first() takes the current config once. A null config ends the whole coroutine
                // through return@launch before the CSV is read.
                val config = configDataStore.configFlow.first()
                if (config == null) {
                    _uiState.value = _uiState.value.copy(
                        isCheckingAvailability = false,
                        availabilityError = "SubSonic configuration not found"
                    )
                    return@launch
                }

                _uiState.value = _uiState.value.copy(
                    availabilityStatus = "Loading CSV file..."
                )

                // Load CSV file
                val csvResult = csvRepository.loadCSV(fileName)

                // songs is a map, so the total is its entry count and only its values are
                // searched.
                csvResult.fold(
                    onSuccess = { songs ->
                        val totalSongs = songs.size
                        val missingSongs = mutableListOf<String>()

                        // Update UI with total count
                        _uiState.value = _uiState.value.copy(
                            availabilityTotal = totalSongs,
                            availabilityProgress = 0,
                            missingSongs = emptyList()
                        )

                        songs.values.forEachIndexed { index, cardSong ->
                            val matchResult = subSonicRepository.searchSong(
                                config,
                                cardSong.title,
                                cardSong.artist
                            )

                            // Missing if the search failed or found no match
                            if (matchResult.getOrNull() == null) {
                                // A song counts as missing both when the search fails and when it
                                // succeeds with no match, since getOrNull is null in both cases.
                                // Entries are formatted as "title - artist".
                                missingSongs.add("${cardSong.title} - ${cardSong.artist}")
                            }

                            // Each song publishes its progress and a fresh copy of the missing
                            // list, so every emitted state holds its own snapshot. With 40 songs,
                            // after the 10th search the UI shows 10/40. At the end, missingSongs
                            // and the totals are kept so the result stays visible until
                            // clearAvailabilityResult.
                            val currentProgress = index + 1
                            _uiState.value = _uiState.value.copy(
                                availabilityProgress = currentProgress,
                                missingSongs = missingSongs.toList()
                            )
                        }

                        _uiState.value = _uiState.value.copy(
                            isCheckingAvailability = false,
                            availabilityResult = null,
                            availabilityStatus = null
                        )
                    },
                    onFailure = { error ->
                        _uiState.value = _uiState.value.copy(
                            isCheckingAvailability = false,
                            availabilityStatus = null,
                            availabilityError = "Error loading CSV: ${error.message}"
                        )
                    }
                )
            } catch (e: Exception) {
                // Only the error and the busy flags are set, so any progress or missing songs
                // already published remain in the state.
                _uiState.value = _uiState.value.copy(
                    isCheckingAvailability = false,
                    availabilityStatus = null,
                    availabilityError = "Error: ${e.message}"
                )
            }
        }
    }

    /**
     * Restores the idle values set at the start of a check. It does not touch
     * isCheckingAvailability, so a check still running keeps publishing.
     */
    fun clearAvailabilityResult() {
        _uiState.value = _uiState.value.copy(
            availabilityResult = null,
            availabilityError = null,
            availabilityStatus = null,
            availabilityProgress = 0,
            availabilityTotal = 0,
            missingSongs = emptyList()
        )
    }

    /**
     * The UI state is not changed here; the collector started in loadDiagnosticsState picks up the
     * stored value.
     */
    fun setDiagnosticsEnabled(enabled: Boolean) {
        viewModelScope.launch {
            configDataStore.setDiagnosticsEnabled(enabled)
        }
    }
}
