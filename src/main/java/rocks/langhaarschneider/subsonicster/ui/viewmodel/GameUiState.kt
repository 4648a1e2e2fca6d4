/*
 * Immutable snapshot of the game screen: server config, scanned songs, the current song, playback
 * and error flags, and optional diagnostics, changed by copying.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel

import androidx.media3.common.Player
import rocks.langhaarschneider.subsonicster.domain.model.SubSonicConfig

data class GameUiState(
    val hasConfig: Boolean = false,
    val config: SubSonicConfig? = null,
    val scannedSongs: List<ScannedSong> = emptyList(),
    val currentSong: ScannedSong? = null,
    val isPlaying: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val playerState: Int = Player.STATE_IDLE,
    val bufferPercentage: Int = 0,
    val hasError: Boolean = false,
    val diagnosticsEnabled: Boolean = false,
    val diagnosticsInfo: DiagnosticsInfo? = null
)
