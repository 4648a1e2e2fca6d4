package rocks.langhaarschneider.subsonicster.ui.screens

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log
import android.view.WindowManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.Player
import java.util.concurrent.Executors
import rocks.langhaarschneider.subsonicster.ui.components.BackButton
import rocks.langhaarschneider.subsonicster.ui.viewmodel.GameUiState
import rocks.langhaarschneider.subsonicster.ui.viewmodel.GameViewModel
import rocks.langhaarschneider.subsonicster.util.QRCodeAnalyzer

/**
 * The analyzer that the camera preview feeds its frames to, in the preview's semantics, so that a
 * stand-in for the camera can feed frames to the same decoding code.
 */
val FrameAnalyzerKey = SemanticsPropertyKey<ImageAnalysis.Analyzer>("FrameAnalyzer")

@Composable
fun ScannerScreen(
    onNavigateBack: () -> Unit,
    viewModel: GameViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // The screen stays on while scanning and listening.
    DisposableEffect(context) {
        val window = (context as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ScannerWindowDisposable(window)
    }

    var hasCameraPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    val requestPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> hasCameraPermission = granted }
    LaunchedEffect(Unit) {
        if (!hasCameraPermission) requestPermission.launch(Manifest.permission.CAMERA)
    }

    Scaffold(topBar = { AppTopBar("Scan Remote") }) { contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (!uiState.hasConfig) {
                Text("No SubSonic server configured", color = MaterialTheme.colorScheme.error)
            }
            if (uiState.currentSong == null) {
                uiState.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                if (hasCameraPermission) {
                    Text("Point the camera at a card's QR code")
                    val analyzer = remember(viewModel) { QRCodeAnalyzer(viewModel::onQRCodeScanned) }
                    CameraPreview(analyzer)
                } else {
                    Text("The camera permission is needed to scan cards")
                    Button(onClick = { requestPermission.launch(Manifest.permission.CAMERA) }) {
                        Text("Allow camera")
                    }
                }
            } else {
                SongPanel(uiState, viewModel)
            }
            if (uiState.diagnosticsEnabled) {
                DiagnosticsPanel(uiState)
            }
            BackButton(onClick = onNavigateBack)
        }
    }
}

@Composable
private fun SongPanel(uiState: GameUiState, viewModel: GameViewModel) {
    val scanned = uiState.currentSong ?: return
    val song = scanned.song
    val errorMessage = uiState.errorMessage
    when {
        song == null && errorMessage != null -> {
            Text(errorMessage, color = MaterialTheme.colorScheme.error)
        }
        song == null && uiState.hasError -> {
            Text(
                "\"${scanned.songMapping.title}\" by ${scanned.songMapping.artist} was not found on the SubSonic server",
                color = MaterialTheme.colorScheme.error
            )
        }
        song == null -> {
            CircularProgressIndicator()
            Text("Searching the SubSonic server...")
        }
        else -> {
            Text(
                text = when {
                    uiState.isPlaying -> "Playing"
                    uiState.playerState == Player.STATE_BUFFERING -> "Buffering..."
                    else -> "Paused"
                },
                style = MaterialTheme.typography.headlineSmall
            )
            Text("Buffered ${uiState.bufferPercentage}%")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = viewModel::seekBackward) { Text("-10 s") }
                Button(onClick = viewModel::togglePlayback) {
                    Text(if (uiState.isPlaying) "Pause" else "Play")
                }
                OutlinedButton(onClick = viewModel::seekForward) { Text("+10 s") }
            }
            OutlinedButton(onClick = viewModel::stopPlayback) { Text("Stop") }
        }
    }
    Button(onClick = viewModel::resetToScanner) { Text("Next card") }
}

@Composable
private fun DiagnosticsPanel(uiState: GameUiState) {
    val info = uiState.diagnosticsInfo?.takeIf { it.qrCodeUrl == uiState.currentSong?.qrCodeUrl } ?: return
    var shown by rememberSaveable { mutableStateOf(false) }
    TextButton(onClick = { shown = !shown }) {
        Text(if (shown) "Hide Diagnostics" else "Show Diagnostics")
    }
    if (shown) {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Scanned URL: ${info.qrCodeUrl}")
            Text("CSV: ${info.csvTitle} - ${info.csvArtist}")
            if (info.subsonicSongId.isNotEmpty()) {
                Text("SubSonic: ${info.subsonicTitle} - ${info.subsonicArtist} (id ${info.subsonicSongId})")
            }
        }
    }
}

/** The one thread that decodes frames, shared by each card's preview. */
private val analysisExecutor by lazy { Executors.newSingleThreadExecutor() }

/**
 * The back camera's preview, with every frame handed to analyzer.
 */
@Composable
private fun CameraPreview(analyzer: ImageAnalysis.Analyzer) {
    val lifecycleOwner = LocalLifecycleOwner.current
    AndroidView(
        factory = { context ->
            PreviewView(context).also { previewView ->
                try {
                    val providerFuture = ProcessCameraProvider.getInstance(context)
                    providerFuture.addListener({
                        try {
                            val provider = providerFuture.get()
                            val preview = Preview.Builder().build()
                            preview.surfaceProvider = previewView.surfaceProvider
                            val analysis = ImageAnalysis.Builder()
                                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                                .build()
                            analysis.setAnalyzer(analysisExecutor, analyzer)
                            provider.unbindAll()
                            provider.bindToLifecycle(
                                lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis
                            )
                        } catch (e: Exception) {
                            Log.e("ScannerScreen", "Camera could not be started", e)
                        }
                    }, ContextCompat.getMainExecutor(context))
                } catch (e: Exception) {
                    Log.e("ScannerScreen", "Camera could not be started", e)
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(3f / 4f)
            .semantics { this[FrameAnalyzerKey] = analyzer }
    )
}
