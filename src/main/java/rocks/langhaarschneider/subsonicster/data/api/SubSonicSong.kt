/*
 * Holds one song's metadata as an immutable value; only id and title are required, and every other
 * field defaults to null, or false for isDir.
 */
package rocks.langhaarschneider.subsonicster.data.api

/**
 * As a data class, its equality covers every field, so two songs with the same id but different
 * playCount are unequal.
 */
data class SubSonicSong (
    val id: String,
    val parent: String? = null,
    val title: String,
    val artist: String? = null,
    val album: String? = null,
    val duration: Int? = null,
    val bitRate: Int? = null,
    val size: Long? = null,
    val contentType: String? = null,
    val suffix: String? = null,
    val path: String? = null,
    val isDir: Boolean = false,
    val playCount: Long? = null,
    val created: String? = null,
    val albumId: String? = null,
    val artistId: String? = null,
    val type: String? = null,
    val year: Int? = null
)
