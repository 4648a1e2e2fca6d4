package rocks.langhaarschneider.subsonicster.ui.viewmodel

/**
 * Defaults describe an empty, unsaved form with no test result or error.
 */
data class ConfigUiState(
    val serverUrl: String = "",
    val username: String = "",
    val password: String = "",
    val libraryFolder: String = "",
    val disableTlsVerification: Boolean = false,
    val isSaved: Boolean = false,
    val isLoading: Boolean = false,
    val isTestingConnection: Boolean = false,
    val testConnectionResult: String? = null,
    val error: String? = null
)
