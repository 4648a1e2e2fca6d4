/*
 * Describes one song entry that Gson maps from JSON keys of the same names; year and album may be
 * null.
 */
package rocks.langhaarschneider.subsonicster.data.local

import com.google.gson.annotations.SerializedName

data class SongMappingJson(
    @SerializedName("url") val url: String,
    @SerializedName("title") val title: String,
    @SerializedName("artist") val artist: String,
    @SerializedName("year") val year: Int? = null,
    @SerializedName("album") val album: String? = null
)
