package com.ralmelin.untangle

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.ralmelin.untangle.ui.AppRoot

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must be installed before super.onCreate so the splash stays up until the first frame.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars, so composables must apply their own insets.
        enableEdgeToEdge()
        // AppRoot is the Compose root; configuration changes rebuild it through this call.
        setContent { AppRoot() }
    }
}
