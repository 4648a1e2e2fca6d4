/*
 * Clears the keep-screen-on flag from the given window when a Compose DisposableEffect leaves
 * composition; with a null window, dispose does nothing.
 */
package rocks.langhaarschneider.subsonicster.ui.screens

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class ScannerWindowDisposable(private val window: Window?) : DisposableEffectResult {
    override fun dispose() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
