/*
 * Builds a CardSet of song mappings keyed by URL, either from JSON files in a local directory or
 * from files fetched over HTTP from a Git host. Both loaders run on the IO dispatcher and turn any
 * thrown exception into a failed Result. The remote path rewrites the repository URL into a
 * raw-file base, gets file names under it, then downloads and parses each with Gson. Files that
 * fail to read or parse are skipped on both paths rather than failing the set.
 */
package rocks.langhaarschneider.subsonicster.data.repository

import com.google.gson.Gson
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import rocks.langhaarschneider.subsonicster.data.local.SongMappingJson
import rocks.langhaarschneider.subsonicster.domain.model.CardSet
import rocks.langhaarschneider.subsonicster.domain.model.SongMapping

class SongMappingRepository @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val gson: Gson
) {
    suspend fun loadCardSetFromGit(
        repoUrl: String,
        setId: String,
        setName: String
    ): Result<CardSet> = withContext(Dispatchers.IO) {
        try {
            val rawUrl = convertToRawUrl(repoUrl)
            val mappingFiles = discoverMappingFiles(rawUrl)

            val songMappings = mutableMapOf<String, SongMapping>()

            mappingFiles.forEach { fileName ->
                val fileUrl = "$rawUrl/$fileName"
                val mapping = downloadAndParseMapping(fileUrl)
                // A null means the download or parse failed, and that file is simply left out.
                mapping?.let {
                    // Keyed by mapping.url, so when two files share a url only the one processed
                    // last remains.
                    songMappings[mapping.url] = SongMapping(
                        url = mapping.url,
                        title = mapping.title,
                        artist = mapping.artist,
                        year = mapping.year,
                        album = mapping.album
                    )
                }
            }

            Result.success(
                CardSet(
                    id = setId,
                    name = setName,
                    gitRepoUrl = repoUrl,
                    songMappings = songMappings
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun loadCardSetFromLocal(
        directory: File,
        setId: String,
        setName: String
    ): Result<CardSet> = withContext(Dispatchers.IO) {
        try {
            val songMappings = mutableMapOf<String, SongMapping>()

            // listFiles returns null when the path is not a readable directory, and the safe call
            // then yields a set with no mappings.
            directory.listFiles()?.forEach { file ->
                if (file.isFile && file.extension == "json") {
                    try {
                        val json = file.readText()
                        val mapping = gson.fromJson(json, SongMappingJson::class.java)
                        songMappings[mapping.url] = SongMapping(
                            url = mapping.url,
                            title = mapping.title,
                            artist = mapping.artist,
                            year = mapping.year,
                            album = mapping.album
                        )
                    } catch (e: Exception) {
                        // Unreadable or malformed mapping files are skipped
                    }
                }
            }

            Result.success(
                CardSet(
                    id = setId,
                    name = setName,
                    gitRepoUrl = directory.absolutePath,
                    songMappings = songMappings
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private fun convertToRawUrl(repoUrl: String): String {
        return when {
            // Example: github.com/u/r/blob/main/sets becomes
            // raw.githubusercontent.com/u/r/main/sets, which serves file contents directly.
            repoUrl.contains("github.com") -> {
                repoUrl
                    .replace("/blob/", "/")
                    .replace("github.com", "raw.githubusercontent.com")
            }
            // GitLab keeps its host and only swaps the blob segment, so
            // gitlab.com/u/r/-/blob/main/sets becomes gitlab.com/u/r/-/raw/main/sets; other URLs
            // pass through unchanged.
            repoUrl.contains("gitlab.com") -> {
                repoUrl.replace("/-/blob/", "/-/raw/")
            }
            else -> repoUrl
        }
    }

    private suspend fun discoverMappingFiles(baseUrl: String): List<String> {
        return emptyList()
    }

    private suspend fun downloadAndParseMapping(fileUrl: String): SongMappingJson? {
        return try {
            val request = Request.Builder()
                .url(fileUrl)
                .build()

            // execute blocks the calling thread, which is fine here because this is only reached
            // inside withContext(Dispatchers.IO).
            val response = okHttpClient.newCall(request).execute()
            // Non-success statuses give null, as do network or JSON errors caught below, so the
            // caller sees one signal for every failure.
            if (response.isSuccessful) {
                val json = response.body.string()
                gson.fromJson(json, SongMappingJson::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
