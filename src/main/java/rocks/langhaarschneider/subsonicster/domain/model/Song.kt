package rocks.langhaarschneider.subsonicster.domain.model

/**
 * Immutable song record: year and album may be null, as may url.
 */
data class Song(
    val id: String,
    val title: String,
    val artist: String,
    val year: Int?,
    val album: String? = null,
    val url: String? = null
)
