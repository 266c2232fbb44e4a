package com.lorraren.app

import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.lorraren.app.nav.AppRouter
import com.lorraren.app.nav.BackHandling

/**
 * Single-activity host. Every screen is a Fragment inside this container,
 * coordinated by [AppRouter].
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must be installed before super.onCreate()
        installSplashScreen()
        // Draw behind the system bars; screens pad for insets themselves.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        val container = FrameLayout(this).apply {
            // The back callback finds the active fragment by this id, so the container and that
            // lookup must use the same id.
            id = R.id.root_container
        }
        setContentView(container)

        AppRouter.attach(this, savedInstanceState != null)

        // Give the current fragment the first chance to consume back;
        // otherwise fall through to the default dispatcher behaviour.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val active = supportFragmentManager.findFragmentById(R.id.root_container)
                    if ((active as? BackHandling)?.handleBack() == true) return
                    // Disabling this callback lets the re-dispatch reach the default behaviour
                    // instead of re-entering here, which would recurse forever. It is re-enabled
                    // for the next press.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        )
    }

    override fun onDestroy() {
        AppRouter.detach(this)
        super.onDestroy()
    }
}
