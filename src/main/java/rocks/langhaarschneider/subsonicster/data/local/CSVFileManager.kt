/*
 * Downloads playlist CSV files over HTTP into an app-private "csv_files" directory and manages the
 * stored copies. Callers pass either a full http(s) URL or a short name. getFileName maps that to
 * a local filename, resolveInCsvDir keeps it inside the directory, and getFullUrl picks the
 * address to fetch, so download, lookup and delete all map the same input to the same file. The
 * suspend functions do their network and disk work on Dispatchers.IO and report errors as Result
 * failures. A separate index fetch lists the .csv filenames that are available to download.
 */
package rocks.langhaarschneider.subsonicster.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileWriter
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import rocks.langhaarschneider.subsonicster.util.CSVUrlParser

@Singleton
class CSVFileManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val okHttpClient: OkHttpClient
) {
    
    /**
     * Lazy, so the directory is created on first access rather than when the singleton is
     * injected.
     */
    private val csvDir: File by lazy {
        File(context.filesDir, "csv_files").apply {
            if (!exists()) mkdirs()
        }
    }
    
    /**
     * Get filename from CSV path (either full URL or just filename)
     */
    private fun getFileName(csvUrlOrName: String): String {
        return if (csvUrlOrName.startsWith("http://", ignoreCase = true) || 
                   csvUrlOrName.startsWith("https://", ignoreCase = true)) {
            val filename = csvUrlOrName.substringAfterLast("/")
            if (filename.contains(".")) filename else "${csvUrlOrName.hashCode()}.csv"
        } else {
            // Short names are used unchanged and may contain path segments, so resolveInCsvDir is
            // what rejects names that leave the directory.
            csvUrlOrName
        }
    }
    
    /**
     * Resolve a filename inside the CSV directory, or null if it would point outside of it
     */
    private fun resolveInCsvDir(filename: String): File? {
        val file = File(csvDir, filename)
        // The trailing separator stops a sibling such as "csv_files2" from passing the prefix
        // test. canonicalPath resolves "..", so "../x.csv" lands outside and gives null. An empty
        // name resolves to the directory itself and also gives null.
        val basePath = csvDir.canonicalPath + File.separator
        return if (file.canonicalPath.startsWith(basePath)) file else null
    }
    
    /**
     * Get full GitHub raw URL (converting short name to full URL if needed)
     */
    private fun getFullUrl(csvUrlOrName: String): String {
        return if (csvUrlOrName.startsWith("http://", ignoreCase = true) || 
                   csvUrlOrName.startsWith("https://", ignoreCase = true)) {
            csvUrlOrName
        } else {
            CSVUrlParser.toGitHubRawUrl(csvUrlOrName)
        }
    }

    /**
     * Playlist CSV filenames from the GitHub playlists index (playlists.csv),
     * first column "File" (and any following columns).
     */
    suspend fun fetchPlaylistIndexFilenames(): Result<List<String>> = withContext(Dispatchers.IO) {
        try {
            val indexUrl = CSVUrlParser.SONGSEEKER_PLAYLIST_INDEX_URL
            val request = Request.Builder().url(indexUrl).build()
            val response = okHttpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                return@withContext Result.failure(Exception("Failed to download playlist index: ${response.code}"))
            }
            val raw = response.body.string()
            // Drops a leading byte-order mark so the header cell still compares equal to "File".
            val body = if (raw.startsWith("\uFEFF")) raw.substring(1) else raw
            val files = mutableListOf<String>()
            var isFirstDataLine = true
            body.lineSequence().forEach { line ->
                val trimmed = line.trim()
                if (trimmed.isEmpty()) return@forEach
                val first = parseFirstCsvField(trimmed) ?: return@forEach
                val cell = first.trim()
                // Only the first line that yields a field is checked as a header. For "File,Title"
                // then "songs.csv,My list", the result is ["songs.csv"].
                if (isFirstDataLine) {
                    isFirstDataLine = false
                    if (cell.equals("File", ignoreCase = true)) return@forEach
                }
                if (cell.endsWith(".csv", ignoreCase = true)) {
                    files.add(cell)
                }
            }
            Result.success(files)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns the trimmed first field, or null when it is empty. A quoted field is the text up to
     * the next quote, so "\"a,b.csv\",x" gives "a,b.csv". An unquoted field is the text before the
     * first comma.
     */
    private fun parseFirstCsvField(line: String): String? {
        if (line.isEmpty()) return null
        return if (line.first() == '"') {
            val end = line.indexOf('"', 1)
            // Because the search starts at index 1, end can only be -1 here, meaning an unclosed
            // quote.
            if (end <= 0) null else line.substring(1, end).trim().ifEmpty { null }
        } else {
            line.substringBefore(',').trim().ifEmpty { null }
        }
    }

    /**
     * Download CSV file from URL (GitHub or any HTTP/HTTPS URL) and save to local storage
     * @param csvUrlOrName Full URL (e.g., https://raw.githubusercontent.com/...) or short name (e.g., "playlist1.csv")
     * @return File in local storage
     */
    suspend fun downloadAndSave(csvUrlOrName: String): Result<File> = withContext(Dispatchers.IO) {
        try {
            val filename = getFileName(csvUrlOrName)
            // Validating the name before the request means an invalid name fails without
            // downloading anything.
            val file = resolveInCsvDir(filename)
                ?: return@withContext Result.failure(
                    Exception("Invalid CSV filename: $filename")
                )
            val fullUrl = getFullUrl(csvUrlOrName)

            // Download file
            val request = Request.Builder()
                .url(fullUrl)
                .build()
            
            val response = okHttpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                return@withContext Result.failure(
                    Exception("Failed to download CSV: ${response.code}")
                )
            }
            
            // Write to file
            val content = response.body.string()
            // FileWriter truncates any existing file, so downloading again replaces the stored
            // copy.
            FileWriter(file).use { writer ->
                writer.write(content)
            }
            
            Result.success(file)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Get local file if it exists
     */
    fun getLocalFile(csvUrlOrName: String): File? {
        val filename = getFileName(csvUrlOrName)
        // Uses the same filename mapping as downloadAndSave, so the URL and its bare filename find
        // the same file.
        val file = resolveInCsvDir(filename) ?: return null
        return if (file.exists()) file else null
    }
    
    /**
     * Check if CSV is downloaded locally
     */
    fun exists(csvUrlOrName: String): Boolean {
        return getLocalFile(csvUrlOrName) != null
    }
    
    /**
     * Delete local CSV file
     */
    suspend fun delete(csvUrlOrName: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val file = getLocalFile(csvUrlOrName)
            // A missing file, a name outside the directory and a failed delete all produce the
            // same failure.
            if (file?.delete() == true) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("File not found or could not be deleted"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Get all local CSV files
     */
    fun getAllLocalFiles(): List<File> {
        // Matches only the exact lowercase extension "csv". A null from listFiles, such as for an
        // unreadable directory, becomes an empty list.
        return csvDir.listFiles { file ->
            file.extension == "csv"
        }?.toList() ?: emptyList()
    }
    
    /**
     * Delete all local CSV files
     */
    suspend fun deleteAll(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val files = getAllLocalFiles()
            // Individual delete results are not checked, so this returns success even if some
            // files remain.
            files.forEach { it.delete() }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
