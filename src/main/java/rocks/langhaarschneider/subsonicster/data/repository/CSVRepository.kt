package rocks.langhaarschneider.subsonicster.data.repository

import java.io.BufferedReader
import java.io.StringReader
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import rocks.langhaarschneider.subsonicster.data.local.CSVFileManager
import rocks.langhaarschneider.subsonicster.util.CSVUrlParser

/**
 * Repository for loading and parsing CSV song mapping files.
 */
@Singleton
class CSVRepository @Inject constructor(
    private val csvFileManager: CSVFileManager,
    private val okHttpClient: OkHttpClient
) {
    
    /**
     * Load CSV data from local file or URL.
     * Trys local file first, then falls back to URL download.
     * @param csvUrlOrName Either a full URL to the CSV file or just the filename
     * @return Map of index (number from CSV) to CSVSong
     */
    suspend fun loadCSV(csvUrlOrName: String): Result<Map<Int, CSVSong>> {
        return withContext(Dispatchers.IO) {
            try {
                // Extract filename if it's a URL
                val filename = if (csvUrlOrName.contains("/") || csvUrlOrName.contains("\\")) {
                    // Both separators are stripped, so "a/b\\c.csv" and "a\\b/c.csv" both give
                    // "c.csv".
                    csvUrlOrName.substringAfterLast("/").substringAfterLast("\\")
                } else {
                    csvUrlOrName
                }
                
                // Try to load from local file first
                val localFile = csvFileManager.getLocalFile(filename)
                // A saved local copy wins even when a full URL is passed, so no download happens
                // then.
                val content = if (localFile != null && localFile.exists()) {
                    // Use local file
                    localFile.readText()
                } else {
                    // Fall back to URL download
                    val url = if (csvUrlOrName.startsWith("http://", ignoreCase = true) ||
                               csvUrlOrName.startsWith("https://", ignoreCase = true)) {
                        csvUrlOrName
                    } else {
                        // Convert relative path to GitHub raw URL
                        CSVUrlParser.toGitHubRawUrl(csvUrlOrName)
                    }
                    
                    val request = Request.Builder()
                        .url(url)
                        .build()
                    
                    val response = okHttpClient.newCall(request).execute()
                    
                    // Any non-2xx status is reported as a missing local file.
                    if (!response.isSuccessful) {
                        response.close()
                        return@withContext Result.failure(
                            Exception("CSV file '$csvUrlOrName' not found locally. Please save your configuration first to download CSV files.")
                        )
                    }
                    
                    response.body.string()
                }
                
                val songs = parseCSV(content)
                Result.success(songs)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
    
    /**
     * Get a specific song from CSV by index.
     * @param csvUrl URL to the CSV file
     * @param index Song number (e.g., 197)
     * @return CSVSong if found, null otherwise
     */
    suspend fun getSongFromCSV(csvUrl: String, index: Int): Result<CSVSong?> {
        return withContext(Dispatchers.IO) {
            try {
                // An index absent from the file yields success with null, not a failure.
                loadCSV(csvUrl).fold(
                    onSuccess = { songsMap -> Result.success(songsMap[index]) },
                    onFailure = { error -> Result.failure(error) }
                )
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
    
    /**
     * Parse CSV content.
     * Format: index,title,artist,year (with header row)
     */
    private fun parseCSV(content: String): Map<Int, CSVSong> {
        val songs = mutableMapOf<Int, CSVSong>()
        val reader = BufferedReader(StringReader(content))
        var lineNumber = 0
        
        reader.useLines { lines ->
            lines.forEach { line ->
                lineNumber++
                
                // Skip header row
                if (lineNumber == 1) {
                    // The first line is always dropped as a header, even if it holds data.
                    return@forEach
                }
                
                // An empty line parses to one empty field, so the size check below drops it.
                val fields = parseCSVLine(line)
                if (fields.size >= 3) {
                    // Rows with a non-numeric index are dropped. A repeated index overwrites the
                    // earlier row.
                    val index = fields[0].trim().toIntOrNull() ?: return@forEach
                    val title = fields.getOrNull(1)?.trim() ?: ""
                    val artist = fields.getOrNull(2)?.trim() ?: ""
                    // A missing or non-numeric year becomes null rather than dropping the row.
                    val year = fields.getOrNull(3)?.trim()?.toIntOrNull()
                    
                    // Rows with a blank title or artist are dropped.
                    if (title.isNotBlank() && artist.isNotBlank()) {
                        songs[index] = CSVSong(index, title, artist, year)
                    }
                }
            }
        }
        
        return songs
    }
    
    /**
     * Parse a single CSV line.
     * Handles quoted fields and escaped quotes.
     */
    private fun parseCSVLine(line: String): List<String> {
        val fields = mutableListOf<String>()
        var currentField = StringBuilder()
        var inQuotes = false
        var i = 0
        
        while (i < line.length) {
            val char = line[i]
            
            when {
                char == '"' -> {
                    // A doubled quote inside quotes gives one literal quote, so "a ""b""" parses
                    // to a "b".
                    if (inQuotes && i + 1 < line.length && line[i + 1] == '"') {
                        // Escaped quote
                        currentField.append('"')
                        i++ // Skip next quote
                    } else {
                        // Start or end of quoted field
                        inQuotes = !inQuotes
                    }
                }
                // Commas inside quotes stay in the field. An unclosed quote keeps the rest of the
                // line in one field.
                char == ',' && !inQuotes -> {
                    // Field separator
                    fields.add(currentField.toString())
                    currentField = StringBuilder()
                }
                else -> {
                    currentField.append(char)
                }
            }
            i++
        }
        
        // Add last field
        fields.add(currentField.toString())
        
        // A trailing comma adds an empty final field.
        return fields
    }
}
