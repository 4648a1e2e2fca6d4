package rocks.langhaarschneider.subsonicster.data.api

import com.google.gson.annotations.SerializedName
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The Subsonic REST API calls the app makes, answered as JSON (f=json). The password is sent as
 * given, in the same form getStreamUrl puts into stream URLs.
 */
interface SubSonicApiService {

    @GET("rest/ping.view")
    suspend fun ping(
        @Query("u") username: String,
        @Query("p") password: String,
        @Query("v") version: String = API_VERSION,
        @Query("c") client: String = CLIENT_NAME,
        @Query("f") format: String = "json"
    ): Response<SubSonicResponse>

    @GET("rest/search3.view")
    suspend fun search3(
        @Query("u") username: String,
        @Query("p") password: String,
        @Query("query") query: String,
        @Query("songCount") songCount: Int,
        @Query("artistCount") artistCount: Int = 0,
        @Query("albumCount") albumCount: Int = 0,
        @Query("v") version: String = API_VERSION,
        @Query("c") client: String = CLIENT_NAME,
        @Query("f") format: String = "json"
    ): Response<SubSonicResponse>

    companion object {
        const val API_VERSION = "1.16.0"
        const val CLIENT_NAME = "SubSonicHitster"
    }
}

data class SubSonicResponse(
    @SerializedName("subsonic-response") val subsonicResponse: SubSonicResponseBody
)

data class SubSonicResponseBody(
    val status: String,
    val version: String? = null,
    val error: SubSonicError? = null,
    val searchResult3: SearchResult3? = null
)

data class SubSonicError(
    val code: Int,
    val message: String? = null
)

data class SearchResult3(
    val song: List<SubSonicSong>? = null
)
