package rocks.langhaarschneider.subsonicster.domain.model

/**
 * Immutable url with song metadata: year may be null and album is optional.
 */
data class SongMapping(
    val url: String,
    val title: String,
    val artist: String,
    val year: Int?,
    val album: String? = null
)
