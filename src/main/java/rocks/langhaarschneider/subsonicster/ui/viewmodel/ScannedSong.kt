/*
 * Records one scanned QR code URL with its song mapping, an optional song and a timestamp.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel

import rocks.langhaarschneider.subsonicster.domain.model.Song
import rocks.langhaarschneider.subsonicster.domain.model.SongMapping

data class ScannedSong(
    val qrCodeUrl: String,
    val songMapping: SongMapping,
    val song: Song? = null,
    val timestamp: Long
)
