package rocks.langhaarschneider.subsonicster.ui.viewmodel

/**
 * Diagnostic information captured for a scanned song.
 */
data class DiagnosticsInfo(
    val qrCodeUrl: String = "",
    val csvTitle: String = "",
    val csvArtist: String = "",
    val subsonicSongId: String = "",
    val subsonicTitle: String = "",
    val subsonicArtist: String = ""
)
