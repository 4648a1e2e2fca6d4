/*
 * Holds the editable state of the server settings form, checks it, writes it to the config store
 * and tests it against the server. The update functions, loadConfig, saveConfig and testConnection
 * all read and replace the one _uiState flow, always through copy, so fields they do not touch
 * keep their values. saveConfig and testConnection each check the fields, build a SubSonicConfig
 * in the same way, set a flag or message, and clear it after a delay.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import rocks.langhaarschneider.subsonicster.data.local.ConfigDataStore
import rocks.langhaarschneider.subsonicster.data.repository.SubSonicRepository
import rocks.langhaarschneider.subsonicster.domain.model.SubSonicConfig

@HiltViewModel
class ConfigViewModel @Inject constructor(
    private val configDataStore: ConfigDataStore,
    private val subSonicRepository: SubSonicRepository
) : ViewModel() {

    /**
     * Passed straight through from the store, so it emits null until a config has been saved.
     */
    val configFlow: Flow<SubSonicConfig?> = configDataStore.configFlow

    private val _uiState = MutableStateFlow(ConfigUiState())
    val uiState: StateFlow<ConfigUiState> = _uiState.asStateFlow()

    /**
     * Each setter emits a new copied state, so collectors of uiState see every keystroke while the
     * other fields stay as they were.
     */
    fun updateServerUrl(url: String) {
        _uiState.value = _uiState.value.copy(serverUrl = url)
    }

    fun updateUsername(username: String) {
        _uiState.value = _uiState.value.copy(username = username)
    }

    fun updatePassword(password: String) {
        _uiState.value = _uiState.value.copy(password = password)
    }

    fun updateLibraryFolder(folder: String) {
        _uiState.value = _uiState.value.copy(libraryFolder = folder)
    }

    fun updateDisableTlsVerification(disable: Boolean) {
        _uiState.value = _uiState.value.copy(disableTlsVerification = disable)
    }

    fun saveConfig() {
        viewModelScope.launch {
            // Later writes in this coroutine copy this snapshot. Edits made to the form while the
            // save runs are replaced by it.
            val uiState = _uiState.value

            // Basic validation
            if (uiState.serverUrl.isBlank() ||
                uiState.username.isBlank() ||
                uiState.password.isBlank()) {
                // isBlank also rejects fields that hold only whitespace, such as "  ". The
                // password is checked this way even though it is saved untrimmed.
                _uiState.value = uiState.copy(saveSuccess = false, errorMessage = "Please fill in all required fields")
                return@launch
            }

            _uiState.value = uiState.copy(isSaving = true, errorMessage = null)

            try {
                // URL and username are trimmed, but the password is kept exactly as typed. A blank
                // folder such as "" or " " becomes null.
                val newConfig = SubSonicConfig(
                    serverUrl = uiState.serverUrl.trim(),
                    username = uiState.username.trim(),
                    password = uiState.password,
                    libraryFolder = uiState.libraryFolder.takeIf { it.isNotBlank() },
                    disableTlsVerification = uiState.disableTlsVerification
                )

                configDataStore.saveConfig(newConfig)
                _uiState.value = uiState.copy(isSaving = false, saveSuccess = true, errorMessage = null)

                // Clear success message after a brief delay
                delay(TRANSIENT_MESSAGE_DURATION_MS)
                // This copies the current state rather than the snapshot, so only the flag is
                // cleared and edits made during the delay are kept.
                _uiState.value = _uiState.value.copy(saveSuccess = false)

            } catch (e: Exception) {
                // Falls back to a fixed text when the exception carries no message.
                _uiState.value = uiState.copy(
                    isSaving = false,
                    saveSuccess = false,
                    errorMessage = e.message ?: "Unknown error occurred"
                )
            }
        }
    }

    /**
     * Each call starts another collector that runs until viewModelScope is cancelled. Every stored
     * config that is emitted overwrites the five form fields, while a null config leaves the form
     * unchanged.
     */
    fun loadConfig() {
        viewModelScope.launch {
            configFlow.collect { config ->
                config?.let {
                    // A null library folder is shown as an empty string, the reverse of the
                    // blank-to-null step used when saving.
                    _uiState.value = _uiState.value.copy(
                        serverUrl = it.serverUrl,
                        username = it.username,
                        password = it.password,
                        libraryFolder = it.libraryFolder ?: "",
                        disableTlsVerification = it.disableTlsVerification
                    )
                }
            }
        }
    }

    fun testConnection() {
        viewModelScope.launch {
            val uiState = _uiState.value

            // Basic validation for test connection
            if (uiState.serverUrl.isBlank() ||
                uiState.username.isBlank() ||
                uiState.password.isBlank()) {
                _uiState.value = uiState.copy(errorMessage = "Please fill in Server URL, Username and Password to test connection")
                return@launch
            }

            _uiState.value = uiState.copy(isTesting = true, successMessage = null, errorMessage = null)

            try {
                val testConfig = SubSonicConfig(
                    serverUrl = uiState.serverUrl.trim(),
                    username = uiState.username.trim(),
                    password = uiState.password,
                    libraryFolder = uiState.libraryFolder.takeIf { it.isNotBlank() },
                    disableTlsVerification = uiState.disableTlsVerification
                )

                // A failure held in the result goes to onFailure, while an exception thrown by the
                // call goes to the catch below. Both show the same "Connection failed: " prefix.
                val result = subSonicRepository.testConnection(testConfig)

                result.onSuccess {
                    // onSuccess is inline, so this block may suspend in delay. It copies the snapshot
                    // taken at launch, so both messages are set here rather than taken from it.
                    _uiState.value = uiState.copy(isTesting = false, successMessage = "Connection successful! Server is reachable.", errorMessage = null)

                    // Clear success message after a brief delay
                    delay(TRANSIENT_MESSAGE_DURATION_MS)
                    // Clears only the message on the current state, so edits and flags set during
                    // the delay survive.
                    _uiState.value = _uiState.value.copy(successMessage = null)
                }.onFailure { exception ->
                    _uiState.value = uiState.copy(isTesting = false, errorMessage = "Connection failed: ${exception.message}", successMessage = null)
                }
            } catch (e: Exception) {
                _uiState.value = uiState.copy(isTesting = false, errorMessage = "Connection failed: ${e.message}", successMessage = null)
            }
        }
    }

    /**
     * Shared by saveConfig and testConnection, so both transient messages stay visible for the
     * same four seconds.
     */
    private companion object {
        /** How long success/transient messages are shown before being cleared. */
        const val TRANSIENT_MESSAGE_DURATION_MS = 4000L
    }
}
