/*
 * Stores and reads the app's server connection settings, a set of CSV URLs and a diagnostics
 * switch, all in one preferences store. Each flow maps every snapshot of the store to one value,
 * so it emits again when any key in the store changes. The suspend getters take the first emission
 * from their flow as the current value. Writes go through edit, which applies its block as one
 * transaction. clearConfig wipes every key, not only the connection settings.
 */
package rocks.langhaarschneider.subsonicster.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import rocks.langhaarschneider.subsonicster.domain.model.SubSonicConfig

/** The app's one preferences store, kept in the app's files under datastore/settings. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

@Singleton
class ConfigDataStore @Inject constructor(
    private val context: Context,
) {
    companion object {
        private val SERVER_URL_KEY = stringPreferencesKey("server_url")
        private val USERNAME_KEY = stringPreferencesKey("username")
        private val PASSWORD_KEY = stringPreferencesKey("password")
        private val LIBRARY_FOLDER_KEY = stringPreferencesKey("library_folder")
        private val DISABLE_TLS_VERIFICATION_KEY = booleanPreferencesKey("disable_tls_verification")
        private val CSV_URLS_KEY = stringSetPreferencesKey("csv_urls")
        private val DIAGNOSTICS_ENABLED_KEY = booleanPreferencesKey("diagnostics_enabled")
    }

    // Emits a config only when URL, username and password are all stored, and null if any of them
    // is missing. A missing library folder stays null, and a missing TLS flag defaults to false.
    val configFlow: Flow<SubSonicConfig?> = context.dataStore.data.map { preferences ->
        val serverUrl = preferences[SERVER_URL_KEY]
        val username = preferences[USERNAME_KEY]
        val password = preferences[PASSWORD_KEY]
        val libraryFolder = preferences[LIBRARY_FOLDER_KEY]
        val disableTlsVerification = preferences[DISABLE_TLS_VERIFICATION_KEY] ?: false

        if (serverUrl != null && username != null && password != null) {
            SubSonicConfig(
                serverUrl = serverUrl,
                username = username,
                password = password,
                libraryFolder = libraryFolder,
                disableTlsVerification = disableTlsVerification,
            )
        } else {
            null
        }
    }

    suspend fun saveConfig(config: SubSonicConfig) {
        context.dataStore.edit { preferences ->
            preferences[SERVER_URL_KEY] = config.serverUrl
            preferences[USERNAME_KEY] = config.username
            preferences[PASSWORD_KEY] = config.password
            preferences[DISABLE_TLS_VERIFICATION_KEY] = config.disableTlsVerification
            val libraryFolder = config.libraryFolder
            // Removing the key when the folder is null makes later reads give null, not a folder
            // kept from an earlier save.
            if (libraryFolder != null) {
                preferences[LIBRARY_FOLDER_KEY] = libraryFolder
            } else {
                preferences.remove(LIBRARY_FOLDER_KEY)
            }
        }
    }

    // Clears every key in the store, so the CSV URLs and the diagnostics flag are lost as well,
    // and configFlow then emits null.
    suspend fun clearConfig() {
        context.dataStore.edit { preferences ->
            preferences.clear()
        }
    }

    // Emits an empty set until URLs have been saved.
    val csvUrlsFlow: Flow<Set<String>> = context.dataStore.data.map { preferences ->
        preferences[CSV_URLS_KEY] ?: emptySet()
    }

    // Replaces the whole stored set and drops blank entries. For example, {"a", " "} is stored as
    // {"a"}, and input that is all blank stores an empty set.
    suspend fun saveCSVUrls(urls: Set<String>) {
        context.dataStore.edit { preferences ->
            preferences[CSV_URLS_KEY] = urls.filter { it.isNotBlank() }.toSet()
        }
    }

    // Suspends until the store has been read, then returns that one snapshot instead of following
    // later changes.
    suspend fun getCsvUrls(): Set<String> {
        return csvUrlsFlow.first()
    }

    /**
     * Flow to observe diagnostics enabled state. Defaults to false (disabled by default).
     */
    val diagnosticsEnabledFlow: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[DIAGNOSTICS_ENABLED_KEY] ?: false
    }

    /**
     * Set the diagnostics enabled state.
     *
     * @param enabled true to enable diagnostics, false to disable
     */
    suspend fun setDiagnosticsEnabled(enabled: Boolean) {
        // Only the diagnostics key is written; the other stored values stay as they are.
        context.dataStore.edit { preferences ->
            preferences[DIAGNOSTICS_ENABLED_KEY] = enabled
        }
    }

    /**
     * Get the current diagnostics enabled state.
     *
     * @return true if diagnostics are enabled, false otherwise (default: false)
     */
    suspend fun isDiagnosticsEnabled(): Boolean {
        return diagnosticsEnabledFlow.first()
    }
}
