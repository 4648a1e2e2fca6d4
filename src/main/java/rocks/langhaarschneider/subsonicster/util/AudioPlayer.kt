package rocks.langhaarschneider.subsonicster.util

import android.content.Context
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Singleton
class AudioPlayer @Inject constructor(
    context: Context
) {
    private val exoPlayer: ExoPlayer
    /**
     * Holds at most one pending start. play() and stop() cancel it before touching the player, so
     * a job left over from an earlier URL cannot call play() on newer media.
     */
    private var bufferJob: Job? = null
    /**
     * The polling runs on the main thread, where the player is expected to be called when it is
     * built there. SupervisorJob keeps one failing job from cancelling the scope for later ones.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * These durations tie in with waitForBufferAndPlay(), which waits for 10 s ahead (the same as
     * bufferForPlaybackMs) and falls back to 5 s once its wait runs out.
     */
    init {
        // Create LoadControl with increased buffer settings
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                /* minBufferMs = */ 30_000,  // Minimum 30 seconds buffer
                /* maxBufferMs = */ 60_000,  // Maximum 60 seconds buffer
                /* bufferForPlaybackMs = */ 10_000,  // Need 10 seconds to start
                /* bufferForPlaybackAfterRebufferMs = */ 15_000  // Need 15 seconds after rebuffer
            )
            .setBackBuffer(30_000, true) // Keep 30 seconds of backbuffer
            .build()

        exoPlayer = ExoPlayer.Builder(context)
            .setLoadControl(loadControl)
            .build()
        exoPlayer.repeatMode = Player.REPEAT_MODE_OFF // Don't repeat
    }

    /**
     * Resets the player and loads url without starting it. Playback starts later from
     * waitForBufferAndPlay(), so when this returns the player is still paused. Exceptions are
     * logged and rethrown.
     */
    fun play(url: String) {
        try {
            val currentState = exoPlayer.playbackState
            val stateName = when (currentState) {
                Player.STATE_IDLE -> "IDLE"
                Player.STATE_BUFFERING -> "BUFFERING"
                Player.STATE_READY -> "READY"
                Player.STATE_ENDED -> "ENDED"
                else -> "UNKNOWN($currentState)"
            }
            Log.d("AudioPlayer", "play() called with URL: $url, current state: $stateName ($currentState)")
            
            // Cancel any existing buffer job
            bufferJob?.cancel()
            bufferJob = null
            Log.d("AudioPlayer", "Cancelled previous buffer job")
            
            // Stop current playback if it's not already idle
            if (exoPlayer.playbackState != Player.STATE_IDLE) {
                Log.d("AudioPlayer", "Stopping player (was not IDLE)")
                exoPlayer.stop()
            }
            
            // Clear previous media items and reset position
            exoPlayer.clearMediaItems()
            Log.d("AudioPlayer", "Cleared media items")
            
            // Keep paused initially - waitForBufferAndPlay() starts playback once enough is buffered
            exoPlayer.pause()
            exoPlayer.seekTo(0)
            Log.d("AudioPlayer", "Paused and seeked to 0")
            
            // Set the new media item
            val mediaItem = MediaItem.fromUri(url)
            exoPlayer.setMediaItem(mediaItem)
            Log.d("AudioPlayer", "Set media item")
            
            // Prepare the player (this will trigger loading)
            exoPlayer.prepare()
            val newState = exoPlayer.playbackState
            val newStateName = when (newState) {
                Player.STATE_IDLE -> "IDLE"
                Player.STATE_BUFFERING -> "BUFFERING"
                Player.STATE_READY -> "READY"
                Player.STATE_ENDED -> "ENDED"
                else -> "UNKNOWN($newState)"
            }
            Log.d("AudioPlayer", "Player prepared, new state: $newStateName ($newState)")
            
            // Start coroutine to wait for buffer before playing
            Log.d("AudioPlayer", "Starting waitForBufferAndPlay()")
            // Returns at once, and the wait runs asynchronously in bufferJob.
            waitForBufferAndPlay()
        } catch (e: Exception) {
            Log.e("AudioPlayer", "Error playing URL: $url", e)
            throw e
        }
    }

    /**
     * Polls every 50 ms for at most 200 checks (10_000 / 50 = 10 s). It starts at 10 s buffered
     * ahead in READY. It stops early on ENDED, or on IDLE after more than 20 checks. After the
     * loop it accepts 5 s ahead. Otherwise it never calls play().
     */
    private fun waitForBufferAndPlay() {
        bufferJob = coroutineScope.launch {
            try {
                // Wait for sufficient buffer before starting playback
                val maxWaitTime = 10_000L // Maximum 10 seconds wait
                val checkInterval = 50L // Check every 50ms
                val maxChecks = (maxWaitTime / checkInterval).toInt()
                var checkCount = 0

                // Wait until buffer is sufficient or timeout
                while (checkCount < maxChecks) {
                    val currentState = exoPlayer.playbackState
                    val bufferedPosition = exoPlayer.bufferedPosition
                    val currentPosition = exoPlayer.currentPosition
                    // Example: bufferedPosition 42_000 and currentPosition 30_000 give 12_000,
                    // which is enough to start.
                    val bufferedAheadMs = bufferedPosition - currentPosition
                    
                    if (currentState == Player.STATE_IDLE) {
                        Log.w("AudioPlayer", "Player is IDLE, may indicate an error")
                    }
                    
                    // If player is ready and we have enough buffer, start playback
                    if (currentState == Player.STATE_READY && bufferedAheadMs >= 10_000L) {
                        Log.d("AudioPlayer", "Starting playback: buffered=${bufferedAheadMs}ms (${bufferedAheadMs/1000.0}s), state=READY")
                        exoPlayer.play()
                        // Returning here skips the fallback check below, so each job calls play()
                        // at most once.
                        return@launch
                    }
                    
                    // If player ended (shouldn't happen, but handle it)
                    if (currentState == Player.STATE_ENDED) {
                        Log.w("AudioPlayer", "Player ended while waiting for buffer")
                        break
                    }
                    
                    // If player is idle for too long, something is wrong
                    if (currentState == Player.STATE_IDLE && checkCount > 20) { // 1 second
                        Log.e("AudioPlayer", "Player stuck in IDLE state")
                        break
                    }
                    
                    delay(checkInterval)
                    checkCount++
                }

                // Timeout or ended - check final state
                val finalState = exoPlayer.playbackState
                val finalBuffered = exoPlayer.bufferedPosition - exoPlayer.currentPosition
                
                // Reached after a timeout, ENDED or a stuck IDLE. It starts only if READY with at
                // least half the normal threshold buffered ahead.
                if (finalState == Player.STATE_READY && finalBuffered >= 5_000L) {
                    Log.w("AudioPlayer", "Buffer timeout, starting with reduced buffer: buffered=${finalBuffered}ms")
                    exoPlayer.play()
                } else {
                    Log.e("AudioPlayer", "Failed to start playback: state=$finalState, buffered=${finalBuffered}ms")
                    // Don't call play()
                }
            } catch (e: Exception) {
                Log.e("AudioPlayer", "Error in waitForBufferAndPlay", e)
            } finally {
                // A cancelled job may finish after play() has started the next one; only its own
                // reference is cleared.
                if (bufferJob == coroutineContext[Job]) bufferJob = null
            }
        }
    }

    fun pause() {
        exoPlayer.pause()
    }

    fun resume() {
        exoPlayer.play()
    }

    /**
     * Cancels the pending start first, so no delayed play() fires after stopping. Unlike play(),
     * errors are logged and swallowed.
     */
    fun stop() {
        try {
            val currentState = exoPlayer.playbackState
            val stateName = when (currentState) {
                Player.STATE_IDLE -> "IDLE"
                Player.STATE_BUFFERING -> "BUFFERING"
                Player.STATE_READY -> "READY"
                Player.STATE_ENDED -> "ENDED"
                else -> "UNKNOWN($currentState)"
            }
            Log.d("AudioPlayer", "stop() called, current state: $stateName ($currentState)")
            
            // Cancel any pending buffer waits
            bufferJob?.cancel()
            bufferJob = null
            Log.d("AudioPlayer", "Cancelled buffer job")
            
            // Stop playback - transition to IDLE state
            if (exoPlayer.playbackState != Player.STATE_IDLE) {
                Log.d("AudioPlayer", "Stopping player (was not IDLE)")
                exoPlayer.stop()
            }
            
            // Clear media items to reset player
            exoPlayer.clearMediaItems()
            Log.d("AudioPlayer", "Cleared media items")
            
            // Pause if not already idle to ensure clean state
            if (exoPlayer.playbackState != Player.STATE_IDLE) {
                Log.d("AudioPlayer", "Pausing and seeking to 0 (was not IDLE)")
                exoPlayer.pause()
                exoPlayer.seekTo(0)
            }
            
            val finalState = exoPlayer.playbackState
            val finalStateName = when (finalState) {
                Player.STATE_IDLE -> "IDLE"
                Player.STATE_BUFFERING -> "BUFFERING"
                Player.STATE_READY -> "READY"
                Player.STATE_ENDED -> "ENDED"
                else -> "UNKNOWN($finalState)"
            }
            Log.d("AudioPlayer", "stop() completed, new state: $finalStateName ($finalState)")
        } catch (e: Exception) {
            Log.e("AudioPlayer", "Error stopping player", e)
        }
    }

    fun isPlaying(): Boolean {
        return exoPlayer.isPlaying
    }

    fun getCurrentPosition(): Long {
        return exoPlayer.currentPosition
    }

    fun getDuration(): Long {
        return exoPlayer.duration
    }

    fun getPlayerState(): Int {
        return exoPlayer.playbackState
    }

    fun addListener(listener: Player.Listener) {
        exoPlayer.addListener(listener)
    }

    fun removeListener(listener: Player.Listener) {
        exoPlayer.removeListener(listener)
    }

    /**
     * The scope is cancelled before the player is released, so no polling job runs against a
     * released player. The instance cannot be used afterwards.
     */
    fun release() {
        coroutineScope.cancel()
        exoPlayer.release()
    }
    
    fun getBufferedPosition(): Long {
        return exoPlayer.bufferedPosition
    }
    
    /**
     * Percent of the rest of the track already buffered, clamped to 0..100. Example: duration
     * 200_000, position 50_000 and buffered 80_000 give 30_000 * 100 / 150_000 = 20. With unknown
     * or non-positive duration it is measured against 10 s, so 4_000 ms ahead gives 40.
     */
    fun getBufferPercentage(): Int {
        val duration = exoPlayer.duration
        val bufferedPosition = exoPlayer.bufferedPosition
        val currentPosition = exoPlayer.currentPosition

        return if (duration > 0) {
            // Calculate buffered progress relative to remaining playback time
            val remainingDuration = duration - currentPosition
            if (remainingDuration > 0) {
                val bufferedAhead = bufferedPosition - currentPosition
                ((bufferedAhead * 100) / remainingDuration).toInt().coerceIn(0, 100)
            } else {
                // The position is at or past the duration.
                100 // Song is finished, buffering is complete
            }
        } else {
            // For sources with unknown duration, show buffered ahead amount relative to 10 seconds
            val assumedDuration = 10_000L // 10 seconds in ms
            val bufferedAhead = bufferedPosition - currentPosition
            ((bufferedAhead * 100) / assumedDuration).toInt().coerceIn(0, 100)
        }
    }
    
    /**
     * Acts only in BUFFERING or READY. With a known duration the target is clamped to it.
     * Otherwise it is passed on unclamped.
     */
    fun seekForward(milliseconds: Long = 10000) {
        // Only seek if player is buffering or ready (not idle, ended, or error)
        val playbackState = exoPlayer.playbackState
        if (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY) {
            val currentPosition = exoPlayer.currentPosition
            val duration = exoPlayer.duration
            val newPosition = if (duration > 0) {
                (currentPosition + milliseconds).coerceIn(0, duration)
            } else {
                currentPosition + milliseconds
            }
            exoPlayer.seekTo(newPosition)
        }
    }
    
    fun seekBackward(milliseconds: Long = 10000) {
        // Only seek if player is buffering or ready (not idle, ended, or error)
        val playbackState = exoPlayer.playbackState
        if (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY) {
            val currentPosition = exoPlayer.currentPosition
            // Example: a position of 4_000 minus 10_000 seeks to 0, not to a negative position.
            val newPosition = (currentPosition - milliseconds).coerceAtLeast(0)
            exoPlayer.seekTo(newPosition)
        }
    }

}
