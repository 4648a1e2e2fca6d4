package rocks.langhaarschneider.subsonicster.di

import rocks.langhaarschneider.subsonicster.data.api.SubSonicApiService

/**
 * Factory for creating SubSonicApiService instances.
 */
interface SubSonicApiServiceFactory {
    /**
     * Creates a SubSonicApiService instance configured for the specified server.
     *
     * @param baseUrl The base URL of the SubSonic server
     * @param disableTlsVerification Whether to disable TLS certificate verification
     * @return A configured SubSonicApiService instance
     */
    fun create(baseUrl: String, disableTlsVerification: Boolean): SubSonicApiService
}
