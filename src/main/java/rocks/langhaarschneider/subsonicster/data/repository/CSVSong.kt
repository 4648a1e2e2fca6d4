/*
 * Holds one parsed song CSV row: its index, title, artist and optional year.
 */
package rocks.langhaarschneider.subsonicster.data.repository

data class CSVSong(
    val index: Int,
    val title: String,
    val artist: String,
    val year: Int? = null
)
