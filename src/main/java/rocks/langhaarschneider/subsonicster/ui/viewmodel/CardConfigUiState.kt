package rocks.langhaarschneider.subsonicster.ui.viewmodel

/**
 * UI state for Card Configuration screen
 */
data class CardConfigUiState(
    val downloadUrl: String = "",
    val isDownloading: Boolean = false,
    val downloadError: String? = null,
    val isAdding: Boolean = false,
    val isBulkImporting: Boolean = false,
    val bulkImportProgress: Int = 0,
    val bulkImportTotal: Int = 0,
    val bulkImportResult: String? = null,
    val error: String? = null,
    val csvFiles: List<String> = emptyList(),
    // Availability check results
    val availabilityResult: String? = null,
    val availabilityError: String? = null,
    val isCheckingAvailability: Boolean = false,
    val availabilityStatus: String? = null,
    val availabilityProgress: Int = 0,
    val availabilityTotal: Int = 0,
    val missingSongs: List<String> = emptyList(), // List of songs not found on Subsonic server
    // Diagnostics
    val diagnosticsEnabled: Boolean = false
)
