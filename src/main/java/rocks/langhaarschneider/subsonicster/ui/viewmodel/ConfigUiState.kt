/*
 * Immutable snapshot of the server configuration form: the entered connection settings, plus flags
 * and messages for saving and testing.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel

/**
 * Defaults describe an empty form with nothing running and no message shown.
 */
data class ConfigUiState(
    val serverUrl: String = "",
    val username: String = "",
    val password: String = "",
    val libraryFolder: String = "",
    val disableTlsVerification: Boolean = false,
    val saveSuccess: Boolean = false,
    val isSaving: Boolean = false,
    val isTesting: Boolean = false,
    val successMessage: String? = null,
    val errorMessage: String? = null
)
