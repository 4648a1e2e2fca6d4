package rocks.langhaarschneider.subsonicster

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class SubSonicSterApplication : Hilt_SubSonicSterApplication()
