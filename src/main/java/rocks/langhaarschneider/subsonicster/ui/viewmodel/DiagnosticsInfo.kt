package rocks.langhaarschneider.subsonicster.ui.viewmodel

/**
 * Diagnostic information captured for a scanned song.
 */
data class DiagnosticsInfo(
    val scannedUrl: String = "",
    val csvTitle: String = "",
    val csvArtist: String = "",
    val mp3Filename: String = "",
    val mp3Title: String = "",
    val mp3Artist: String = ""
)
