/*
 * Talks to a Subsonic server for one configured account: it checks that the credentials work,
 * searches for a song by artist and title, and builds a streaming URL. testConnection and
 * searchSong each build a new API client from the config's server URL and TLS setting, run on the
 * IO dispatcher, and return any exception as a failed Result instead of throwing it. Search
 * results go through findBestMatch, which scores the candidates and maps the top one to the domain
 * Song.
 */
package rocks.langhaarschneider.subsonicster.data.repository

import java.net.URLEncoder
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rocks.langhaarschneider.subsonicster.data.api.SubSonicSong
import rocks.langhaarschneider.subsonicster.di.SubSonicApiServiceFactory
import rocks.langhaarschneider.subsonicster.domain.model.Song
import rocks.langhaarschneider.subsonicster.domain.model.SubSonicConfig

class SubSonicRepository @Inject constructor(
    private val apiServiceFactory: SubSonicApiServiceFactory
) {
    /**
     * Success needs an HTTP success with a body and also a Subsonic status of "ok". A non-"ok"
     * status gives a failure that carries the server's error message when one is present.
     */
    suspend fun testConnection(config: SubSonicConfig): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val api = apiServiceFactory.create(config.serverUrl, config.disableTlsVerification)
            val response = api.ping(config.username, config.password)
            
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.subsonicResponse.status == "ok") {
                    Result.success(true)
                } else {
                    val error = body.subsonicResponse.error
                    Result.failure(Exception(error?.message ?: "Server returned error status"))
                }
            } else {
                Result.failure(Exception("HTTP ${response.code()}: ${response.message()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    suspend fun searchSong(
        config: SubSonicConfig,
        title: String,
        artist: String
    ): Result<Song?> = withContext(Dispatchers.IO) {
        try {
            val api = apiServiceFactory.create(config.serverUrl, config.disableTlsVerification)
            
            // Try search with combined query
            val query = "$artist $title".trim()
            val response = api.search3(
                username = config.username,
                password = config.password,
                query = query,
                songCount = 10
            )
            
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                val searchResult = body.subsonicResponse.searchResult3
                val songs = searchResult?.song
                
                val bestMatch = findBestMatch(songs, title, artist)
                // This is success(null) only when the server returned no songs. Any non-empty list
                // yields some song.
                Result.success(bestMatch)
            } else {
                Result.failure(Exception("API error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    suspend fun getStreamUrl(config: SubSonicConfig, songId: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val baseUrl = config.serverUrl.trimEnd('/')
            val streamUrl = "$baseUrl/rest/stream?id=${URLEncoder.encode(songId, "UTF-8")}" +
                "&u=${URLEncoder.encode(config.username, "UTF-8")}" +
                "&p=${URLEncoder.encode(config.password, "UTF-8")}" +
                "&v=1.16.0&c=SubSonicHitster&format=mp3"
            
            Result.success(streamUrl)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    private fun findBestMatch(songs: List<SubSonicSong>?, targetTitle: String, targetArtist: String): Song? {
        if (songs.isNullOrEmpty()) return null
        
        val normalizedTitle = targetTitle.lowercase().trim()
        val normalizedArtist = targetArtist.lowercase().trim()
        
        // Containment is checked in both directions, so "Hey Jude" and "Hey Jude (Remastered)"
        // match each other. A null artist never matches. An empty target matches every song,
        // because contains("") is true.
        val scored = songs.map { song ->
            val titleMatch = song.title.lowercase().contains(normalizedTitle) || 
                             normalizedTitle.contains(song.title.lowercase())
            val artistMatch = song.artist?.lowercase()?.contains(normalizedArtist) == true ||
                              song.artist?.lowercase()?.let { normalizedArtist.contains(it) } == true
            
            val score = when {
                titleMatch && artistMatch -> 3
                titleMatch -> 2
                artistMatch -> 1
                else -> 0
            }
            
            song to score
        }
        
        // sortedByDescending is stable, so ties keep the server's order. A top score of 0 still
        // returns the server's first song.
        val best = scored.sortedByDescending { it.second }.firstOrNull()
        
        return best?.let { (song, _) ->
            Song(
                id = song.id,
                title = song.title,
                artist = song.artist ?: "",
                year = song.year,
                album = song.album
            )
        }
    }
}
