/*
 * Turns a scanned card URL into a song, looks it up on a SubSonic server and streams it,
 * publishing everything through one `GameUiState` flow. A scan first resolves a `SongMapping`,
 * either from card sets added through `addCardSet` or by parsing the URL and reading the matching
 * CSV row. It then appends a `ScannedSong`, searches SubSonic for title and artist, fetches a
 * stream URL and hands it to `AudioPlayer`. The config collector, the player listener, a 500 ms
 * polling loop, the scan coroutine and the playback controls all write the same `_uiState` by
 * copying it. A null `currentSong` tells the listener and the poll to leave player fields alone.
 * Scans fail with an error card until the config flow has delivered a non-null config.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Player
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import rocks.langhaarschneider.subsonicster.data.local.ConfigDataStore
import rocks.langhaarschneider.subsonicster.data.repository.CSVRepository
import rocks.langhaarschneider.subsonicster.data.repository.SongMappingRepository
import rocks.langhaarschneider.subsonicster.data.repository.SubSonicRepository
import rocks.langhaarschneider.subsonicster.domain.model.CardSet
import rocks.langhaarschneider.subsonicster.domain.model.Song
import rocks.langhaarschneider.subsonicster.domain.model.SongMapping
import rocks.langhaarschneider.subsonicster.domain.model.SubSonicConfig
import rocks.langhaarschneider.subsonicster.util.AudioPlayer
import rocks.langhaarschneider.subsonicster.util.CSVUrlParser

/**
 * GameViewModel manages game state and business logic
 * Coordinates between QR scanning, CSV mapping, and SubSonic playback
 */
@HiltViewModel
class GameViewModel @Inject constructor(
    private val configDataStore: ConfigDataStore,
    private val subSonicRepository: SubSonicRepository,
    private val songMappingRepository: SongMappingRepository,
    private val csvRepository: CSVRepository,
    private val audioPlayer: AudioPlayer
) : ViewModel() {

    /**
     * Each writer builds its update with `copy` from a snapshot it read. `onQRCodeScanned` copies
     * from the snapshot taken when its coroutine started, while its SubSonic callbacks reread
     * `_uiState.value`.
     */
    private val _uiState = MutableStateFlow(GameUiState())
    val uiState: StateFlow<GameUiState> = _uiState.asStateFlow()

    // Loaded card sets by id
    private val cardSets = mutableMapOf<String, CardSet>()

    /**
     * Starts two collectors, registers a player listener and starts a polling loop, all for the
     * ViewModel's lifetime. The coroutines end when `viewModelScope` is cancelled.
     */
    init {
        // Load config and check if available
        viewModelScope.launch {
            // `hasConfig` and `config` are always written together from the same emission, so a
            // null config clears both.
            configDataStore.configFlow.collect { config ->
                _uiState.value = _uiState.value.copy(
                    hasConfig = config != null,
                    config = config
                )
            }
        }

        // Load diagnostics preference
        viewModelScope.launch {
            // The flag is only consulted when a scan starts and again when the SubSonic search
            // succeeds. Toggling it mid-scan can therefore leave diagnostics half filled.
            configDataStore.diagnosticsEnabledFlow.collect { enabled ->
                _uiState.value = _uiState.value.copy(diagnosticsEnabled = enabled)
            }
        }

        // Observe audio player state changes
        audioPlayer.addListener(object : Player.Listener {
            // Receives Media3 playback states and mirrors them into `playerState` and
            // `bufferPercentage`. The name mapping below is used only for logging.
            override fun onPlaybackStateChanged(playbackState: Int) {
                val currentState = _uiState.value
                val stateName = when (playbackState) {
                    Player.STATE_IDLE -> "IDLE"
                    Player.STATE_BUFFERING -> "BUFFERING"
                    Player.STATE_READY -> "READY"
                    Player.STATE_ENDED -> "ENDED"
                    else -> "UNKNOWN($playbackState)"
                }
                Log.d("GameViewModel", "onPlaybackStateChanged: $stateName, currentSong=${currentState.currentSong != null}")

                // Ignore state changes if currentSong is null (we're resetting/stopping)
                if (currentState.currentSong == null) {
                    Log.d("GameViewModel", "onPlaybackStateChanged: Ignoring state change because currentSong is null")
                    return
                }

                // Handle STATE_ENDED: clear currentSong to return to scanner
                if (playbackState == Player.STATE_ENDED) {
                    // `STATE_ENDED` clears `currentSong`, which sends the UI back to the scanner.
                    // It also makes later listener events and the polling loop skip their updates
                    // until the next scan sets a song.
                    Log.d("GameViewModel", "Playback ended, clearing current song")
                    _uiState.value = currentState.copy(
                        currentSong = null,
                        isPlaying = false,
                        playerState = playbackState,
                        bufferPercentage = 0
                    )
                } else {
                    // For IDLE, BUFFERING and READY, it stores the raw state and samples the
                    // buffer percentage at the moment of the event.
                    _uiState.value = currentState.copy(
                        playerState = playbackState,
                        bufferPercentage = audioPlayer.getBufferPercentage()
                    )
                }
            }

            // Mirrors the player's `isPlaying` into the UI state. `togglePlayback` also writes
            // this field directly.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                val currentState = _uiState.value
                Log.d("GameViewModel", "onIsPlayingChanged: isPlaying=$isPlaying, currentSong=${currentState.currentSong != null}")

                // Ignore state changes if currentSong is null (we're resetting/stopping)
                if (currentState.currentSong == null) {
                    Log.d("GameViewModel", "onIsPlayingChanged: Ignoring change because currentSong is null")
                    return
                }
                
                _uiState.value = currentState.copy(
                    isPlaying = isPlaying
                )
            }
        })

        // Update buffer percentage periodically
        viewModelScope.launch {
            // Runs until `viewModelScope` is cancelled, because `delay` is a cancellable
            // suspension point.
            while (true) {
                // With 500 ms, `playerState` and the buffer percentage refresh about twice per
                // second while a song is current.
                delay(500)
                val currentState = _uiState.value
                // Only update if currentSong isn't null (we're actually playing)
                if (currentState.currentSong != null) {
                    // This poll also overwrites the `STATE_BUFFERING` that `playSong` sets up
                    // front, so the real player state shows within about half a second.
                    _uiState.value = currentState.copy(
                        playerState = audioPlayer.getPlayerState(),
                        bufferPercentage = audioPlayer.getBufferPercentage()
                    )
                }
            }
        }
    }

    /**
     * Called when a QR code is scanned
     */
    fun onQRCodeScanned(qrCodeUrl: String) {
        Log.d("GameViewModel", "onQRCodeScanned called with URL: $qrCodeUrl")
        // Each scan launches its own coroutine, so two quick scans can be resolving and searching
        // at the same time.
        viewModelScope.launch {
            val currentState = _uiState.value
            
            // Check if config exists
            if (!currentState.hasConfig) {
                Log.w("GameViewModel", "No SubSonic config found")
                // Only `errorMessage` is set here. `currentSong` and `hasError` keep their
                // previous values.
                _uiState.value = currentState.copy(
                    errorMessage = "Please configure SubSonic server first"
                )
                return@launch
            }

            // Find song mapping with error details
            val mappingResult = findSongMappingWithError(qrCodeUrl)
            
            // It builds a placeholder `ScannedSong` with empty title and artist so the UI has a
            // current card to show the error on. The placeholder is not added to `scannedSongs`.
            if (mappingResult.errorMessage != null) {
                // Show specific error message
                Log.w("GameViewModel", "Song mapping error for URL: $qrCodeUrl - ${mappingResult.errorMessage}")
                val scannedSong = ScannedSong(
                    qrCodeUrl = qrCodeUrl,
                    songMapping = SongMapping(
                        url = qrCodeUrl,
                        title = "",
                        artist = "",
                        year = null,
                        null
                    ),
                    song = null,
                    timestamp = System.currentTimeMillis()
                )
                _uiState.value = currentState.copy(
                    currentSong = scannedSong,
                    isLoading = false,
                    errorMessage = mappingResult.errorMessage,
                    hasError = true
                )
                return@launch
            }
            
            val songMapping = mappingResult.mapping
            if (songMapping == null) {
                Log.w("GameViewModel", "Song mapping not found for URL: $qrCodeUrl")
                val scannedSong = ScannedSong(
                    qrCodeUrl = qrCodeUrl,
                    songMapping = SongMapping(
                        url = qrCodeUrl,
                        title = "",
                        artist = "",
                        year = null,
                        null
                    ),
                    song = null,
                    timestamp = System.currentTimeMillis()
                )
                _uiState.value = currentState.copy(
                    currentSong = scannedSong,
                    isLoading = false,
                    errorMessage = "Song not found in CSV file. Please scan next card.",
                    hasError = true
                )
                return@launch
            }

            Log.d("GameViewModel", "Found mapping: ${songMapping.title} by ${songMapping.artist}")

            // Set diagnostics info if enabled
            val diagnosticsInfo = if (currentState.diagnosticsEnabled) {
                DiagnosticsInfo(
                    qrCodeUrl = qrCodeUrl,
                    csvTitle = songMapping.title,
                    csvArtist = songMapping.artist
                )
            } else {
                null
            }

            // Mapping found, create scanned song
            val scannedSong = ScannedSong(
                qrCodeUrl = qrCodeUrl,
                songMapping = songMapping,
                song = null,
                timestamp = System.currentTimeMillis()
            )

            // A new entry is appended for every resolved scan, so scanning the same card twice
            // yields two entries.
            val updatedSongs = currentState.scannedSongs + scannedSong
            _uiState.value = currentState.copy(
                scannedSongs = updatedSongs,
                currentSong = scannedSong,
                isLoading = false,
                errorMessage = null,
                hasError = false,
                diagnosticsInfo = diagnosticsInfo
            )

            // Search SubSonic for the song
            val config = currentState.config ?: run {
                Log.w("GameViewModel", "Config is null, cannot search on SubSonic")
                return@launch
            }
            
            Log.d("GameViewModel", "Starting SubSonic search for: ${songMapping.title} by ${songMapping.artist}")
            
            // `searchSong` yields a `Result<Song?>`. Exactly one of `onFailure` or `onSuccess`
            // runs, and success with a null song is treated as "not on server".
            subSonicRepository.searchSong(
                config,
                songMapping.title,
                songMapping.artist
            ).onFailure { error ->
                Log.e("GameViewModel", "SubSonic search failed", error)
                // Only `hasError` is raised. `errorMessage` stays null and `currentSong` keeps the
                // mapping with a null song.
                _uiState.value = _uiState.value.copy(
                    hasError = true
                )
            }.onSuccess { song ->
                if (song == null) {
                    Log.w("GameViewModel", "SubSonic search returned null - song not found on server")
                    // This is the same outcome as a failed search: `hasError` is set without a
                    // message and no playback starts.
                    _uiState.value = _uiState.value.copy(
                        hasError = true
                    )
                } else {
                    Log.d("GameViewModel", "SubSonic search successful, found song: ${song.title} by ${song.artist} (ID: ${song.id})")
                    
                    // Song found, start playback
                    val updatedDiagnosticsInfo = if (_uiState.value.diagnosticsEnabled) {
                        // This copies whatever `diagnosticsInfo` is in the state now, not the
                        // value built above. If that is null, the result stays null.
                        _uiState.value.diagnosticsInfo?.copy(
                            subsonicSongId = song.id,
                            subsonicTitle = song.title,
                            subsonicArtist = song.artist
                        )
                    } else {
                        null
                    }

                    Log.d("GameViewModel", "Before updating currentSong: currentSong=${_uiState.value.currentSong != null}, playerState=${_uiState.value.playerState}")
                    // The copy only adds the SubSonic `Song`; the URL, mapping and timestamp stay
                    // those of the scan.
                    val finalScannedSong = scannedSong.copy(song = song)
                    // Swaps in the entry appended when the mapping was found, wherever it stands
                    // now that later scans may have appended theirs.
                    val finalUpdatedSongs = _uiState.value.scannedSongs.map { if (it === scannedSong) finalScannedSong else it }
                    // On success it clears `hasError` and makes the resolved song current. This is
                    // also what lets the listener and poll start updating player fields.
                    _uiState.value = _uiState.value.copy(
                        scannedSongs = finalUpdatedSongs,
                        currentSong = finalScannedSong,
                        hasError = false,
                        diagnosticsInfo = updatedDiagnosticsInfo
                    )
                    Log.d("GameViewModel", "After updating currentSong: currentSong=${_uiState.value.currentSong != null}, playerState=${_uiState.value.playerState}")

                    Log.d("GameViewModel", "Calling playSong with song ID: ${song.id}")
                    // `playSong` suspends until the stream URL request finishes, then starts the
                    // player.
                    playSong(song, config)
                    Log.d("GameViewModel", "playSong() returned")
                }
            }
        }
    }

    /**
     * Internal helper to find song mapping with error details
     */
    private suspend fun findSongMappingWithError(qrCodeUrl: String): SongMappingResult {
        // Search all card sets
        for (cardSet in cardSets.values) {
            // Lookup uses the exact scanned URL as key. `mutableMapOf` keeps insertion order, so
            // if two card sets contain the URL, the one added first wins.
            val mapping = cardSet.songMappings[qrCodeUrl]
            if (mapping != null) {
                // A hit here skips URL parsing and CSV access entirely.
                return SongMappingResult(mapping = mapping, errorMessage = null)
            }
        }

        // Parse Hitster URL
        val parsedInfo = CSVUrlParser.parseHitsterUrl(qrCodeUrl)
        // A URL the parser cannot read is reported with the same "import the card set" message as
        // a missing CSV.
        if (parsedInfo == null) {
            return SongMappingResult(
                mapping = null,
                errorMessage = "CSV file not found. Please import the card set first."
            )
        }

        // Try to get song from CSV
        val songResult = csvRepository.getSongFromCSV(parsedInfo.csvFileName, parsedInfo.index)
        // It folds the CSV `Result` into a `SongMappingResult` that carries either a mapping or a
        // user-facing message. A found row becomes a mapping keyed by the scanned URL.
        return songResult.fold(
            onSuccess = { song ->
                if (song != null) {
                    // The year comes from the CSV row. The fifth constructor argument is always
                    // null on this path.
                    SongMappingResult(
                        mapping = SongMapping(
                            url = qrCodeUrl,
                            title = song.title,
                            artist = song.artist,
                            year = song.year,
                            null
                        ),
                        errorMessage = null
                    )
                } else {
                    // A null song means the CSV was read but had no row for the parsed index.
                    SongMappingResult(
                        mapping = null,
                        errorMessage = "Song not found in CSV file. Please scan next card."
                    )
                }
            },
            onFailure = { error ->
                val errorMsg = error.message ?: "Unknown error"
                if (errorMsg.contains("not found", ignoreCase = true) || 
                    errorMsg.contains("not available", ignoreCase = true)) {
                    // Any failure message, including a null message replaced by "Unknown error",
                    // ends in the "import the card set" text.
                    SongMappingResult(
                        mapping = null,
                        errorMessage = "CSV file not found. Please import the card set first."
                    )
                } else {
                    SongMappingResult(
                        mapping = null,
                        errorMessage = "CSV file not found. Please import the card set first."
                    )
                }
            }
        )
    }

    /**
     * Every return in `findSongMappingWithError` sets exactly one of the two fields: `mapping` on
     * success, `errorMessage` otherwise.
     */
    private data class SongMappingResult(
        val mapping: SongMapping? = null,
        val errorMessage: String? = null
    )

    /**
     * Find song mapping for QR code URL
     * Tries in-memory cache first, then CSV lookup
     */
    private suspend fun findSongMapping(qrCodeUrl: String): SongMapping? {
        /**
         * Runs the same lookup and drops the error text, so callers can only tell found from not
         * found.
         */
        val result = findSongMappingWithError(qrCodeUrl)
        return result.mapping
    }

    /**
     * Start playback of a song
     */
    private suspend fun playSong(song: Song, config: SubSonicConfig) {
        Log.d("GameViewModel", "playSong called with song ID: ${song.id}, title: ${song.title}")
        Log.d("GameViewModel", "playSong - current state: currentSong=${_uiState.value.currentSong != null}, playerState=${_uiState.value.playerState}")
        
        // `getStreamUrl` returns a `Result`. On failure it writes `errorMessage` only, leaving
        // `hasError` and the current song unchanged.
        subSonicRepository.getStreamUrl(config, song.id).onFailure { error ->
            Log.e("GameViewModel", "Failed to get stream URL", error)
            val currentState = _uiState.value
            _uiState.value = currentState.copy(
                errorMessage = "Error playing song: ${error.message}"
            )
        }.onSuccess { streamUrl ->
            Log.d("GameViewModel", "Got stream URL: $streamUrl")
            Log.d("GameViewModel", "playSong - state before setting buffering: currentSong=${_uiState.value.currentSong != null}")
            // `BUFFERING` and 0% are set before `play` so the UI shows loading right away. The
            // listener and poll replace them with real values.
            _uiState.value = _uiState.value.copy(
                playerState = Player.STATE_BUFFERING,
                bufferPercentage = 0
            )
            Log.d("GameViewModel", "Set playerState to BUFFERING, calling audioPlayer.play()")
            // The player receives only the URL; `config` is used solely to build it.
            audioPlayer.play(streamUrl)
            Log.d("GameViewModel", "audioPlayer.play() returned")
        }
    }

    /**
     * Toggle play/pause
     */
    fun togglePlayback() {
        // The branch is chosen by the player's live state, not the UI flag, so a stale `isPlaying`
        // in the state cannot invert the toggle.
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause()
        } else {
            audioPlayer.resume()
        }
        // The flag is read back from the player after the call instead of negated. The listener
        // may update it again when the player reports the change.
        _uiState.value = _uiState.value.copy(isPlaying = audioPlayer.isPlaying())
    }

    /**
     * Seek backward
     */
    fun seekBackward() {
        // The step size is decided inside `AudioPlayer`; nothing in the UI state changes here.
        audioPlayer.seekBackward()
    }

    /**
     * Seek forward
     */
    fun seekForward() {
        audioPlayer.seekForward()
    }

    /**
     * Stop playback
     */
    fun stopPlayback() {
        // It stops the player and clears the current song and player fields. Unlike
        // `resetToScanner`, it keeps `errorMessage`, `hasError` and `isLoading`.
        audioPlayer.stop()
        _uiState.value = _uiState.value.copy(
            currentSong = null,
            isPlaying = false,
            playerState = Player.STATE_IDLE,
            bufferPercentage = 0
        )
    }

    /**
     * Reset to scanner view
     */
    fun resetToScanner() {
        Log.d("GameViewModel", "resetToScanner() called")
        // The player is stopped before `currentSong` is cleared. Clearing the song then makes the
        // listener and poll ignore any further player events.
        audioPlayer.stop()
        Log.d("GameViewModel", "resetToScanner() - audioPlayer.stop() completed")
        // It clears playback and error fields, but leaves `scannedSongs` and `diagnosticsInfo` as
        // they were.
        _uiState.value = _uiState.value.copy(
            currentSong = null,
            isPlaying = false,
            isLoading = false,
            errorMessage = null,
            playerState = Player.STATE_IDLE,
            bufferPercentage = 0,
            hasError = false
        )
        Log.d("GameViewModel", "resetToScanner() - UI state reset completed")
    }

    /**
     * Add a card set to the cache
     */
    fun addCardSet(cardSet: CardSet) {
        // A set with an existing id replaces the earlier one. Its mappings take priority over CSV
        // lookup for every later scan.
        cardSets[cardSet.id] = cardSet
    }

    /**
     * Nothing extra is released here. The collectors and poll end with `viewModelScope`.
     */
    override fun onCleared() {
        super.onCleared()
    }
}
