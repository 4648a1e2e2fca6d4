package rocks.langhaarschneider.subsonicster.util

object CSVUrlParser {
    
    /**
     * Parses a Hitster QR code URL to determine which CSV file to load and which card to select.
     * 
     * Supported path layouts after the domain:
     * - {genre}/{card_number}
     * - {genre}/{code}/{card_number}, where code matches four lowercase letters followed by four digits
     * - {genre}/{card_number}/{anything}
     * 
     * @param qrCodeUrl The QR code content (URL)
     * @return CSVInfo containing csvFileName and index, or null if URL cannot be parsed
     */
    fun parseHitsterUrl(qrCodeUrl: String): CSVInfo? {
        return try {
            // This is a quick reject before splitting. It is case-sensitive, while the domain
            // search below ignores case.
            if (!qrCodeUrl.contains("hitstergame.com")) {
                return null
            }

            // Dropping blanks removes the empty piece between "//" and any trailing slash.
            // Example: scheme, domain, "de", "00042" gives "hitster-de.csv" with index 42.
            val parts = qrCodeUrl.split("/").filter { it.isNotBlank() }
            
            // Find the part that contains "hitstergame.com"
            val domainIndex = parts.indexOfFirst { it.contains("hitstergame.com", ignoreCase = true) }
            if (domainIndex == -1) return null

            // Expected format: [domain] [genre] [optional: code] [card_number]
            
            val genre = parts.getOrNull(domainIndex + 1) ?: return null
            // Since genre exists, domainIndex + 2 is at most parts.size. This never throws, and it
            // yields an empty list when nothing follows the genre.
            val remainingParts = parts.subList(domainIndex + 2, parts.size)
            
            // Build CSV filename: "hitster-{genre}.csv" or "hitster-{genre}-{code}.csv"
            val (csvFileName, index) = when (remainingParts.size) {
                1 -> {
                    // Genre + card number
                    val csvFileName = "hitster-$genre.csv"
                    // Leading zeros are accepted ("00042" becomes 42). Non-numeric text gives
                    // null.
                    val index = remainingParts[0].toIntOrNull() ?: return null
                    Pair(csvFileName, index)
                }
                2 -> {
                    // Genre + code + card number
                    val code = remainingParts[0]
                    val isCode = code.matches(Regex("^[a-z]{4}\\d{4}$"))

                    if (isCode) {
                        val csvFileName = "hitster-$genre-$code.csv"
                        val index = remainingParts[1].toIntOrNull() ?: return null
                        Pair(csvFileName, index)
                    } else {
                        // Not a code: treat the first part as the card number
                        val csvFileName = "hitster-$genre.csv"
                        val index = remainingParts[0].toIntOrNull() ?: return null
                        Pair(csvFileName, index)
                    }
                }
                else -> return null
            }

            CSVInfo(csvFileName, index)
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Converts a CSV file name to a GitHub raw URL format.
     */
    fun toGitHubRawUrl(csvFileName: String, baseRepoUrl: String = "https://github.com/example-user/songseeker-hitster-playlists"): String {
        // Convert GitHub repo URL to raw.githubusercontent.com format
        val rawBaseUrl = baseRepoUrl
            .replace("github.com", "raw.githubusercontent.com")
            .replace("/tree/main", "")
            .replace("/tree/master", "")
        
        // Assuming the CSV files are in the root of the main branch
        return "$rawBaseUrl/main/$csvFileName"
    }

    const val SONGSEEKER_PLAYLIST_INDEX_URL = "https://raw.githubusercontent.com/example-user/songseeker-hitster-playlists/refs/heads/main/playlists.csv"

    data class CSVInfo(val csvFileName: String, val index: Int)
}
