package rocks.langhaarschneider.subsonicster.data.api

/**
 * Only id and title are required; every other field defaults to null when absent, except isDir,
 * which defaults to false.
 */
data class SubSonicSong (
    val id: kotlin.String,
    val parent: kotlin.String? = null,
    val title: kotlin.String,
    val artist: kotlin.String? = null,
    val album: kotlin.String? = null,
    val duration: kotlin.Int? = null,
    val bitRate: kotlin.Int? = null,
    val size: kotlin.Long? = null,
    val contentType: kotlin.String? = null,
    val suffix: kotlin.String? = null,
    val path: kotlin.String? = null,
    val isDir: kotlin.Boolean = false,
    val playCount: kotlin.Long? = null,
    val created: kotlin.String? = null,
    val albumId: kotlin.String? = null,
    val artistId: kotlin.String? = null,
    val type: kotlin.String? = null,
    val year: kotlin.Int? = null
)
