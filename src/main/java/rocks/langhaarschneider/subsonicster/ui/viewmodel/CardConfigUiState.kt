package rocks.langhaarschneider.subsonicster.ui.viewmodel

/**
 * UI state for Card Configuration screen
 */
data class CardConfigUiState(
    val downloadUrl: String = "",
    val isDownloading: Boolean = false,
    val downloadError: String? = null,
    val isAddingFile: Boolean = false,
    val isBulkImporting: Boolean = false,
    val bulkImportProgressCurrent: Int = 0,
    val bulkImportProgressTotal: Int = 0,
    val bulkImportResultMessage: String? = null,
    val error: String? = null,
    val csvFiles: List<String> = emptyList(),
    // Availability check results
    val availabilityCheckResult: String? = null,
    val availabilityCheckError: String? = null,
    val isCheckingAvailability: Boolean = false,
    val availabilityCheckProgress: String? = null,
    val availabilityCheckCurrentCount: Int = 0,
    val availabilityCheckTotalCount: Int = 0,
    val availabilityNotFoundSongs: List<String> = emptyList(), // List of songs not found on Subsonic server
    // Diagnostics
    val diagnosticsEnabled: Boolean = false
)
