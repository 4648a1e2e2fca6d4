package rocks.langhaarschneider.subsonicster.domain.model

/**
 * Server URL and credentials: libraryFolder defaults to null and disableTlsVerification to false.
 */
data class SubSonicConfig(
    val serverUrl: String,
    val username: String,
    val password: String,
    val libraryFolder: String? = null,
    val disableTlsVerification: Boolean = false
)
