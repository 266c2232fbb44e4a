package com.lorraren.app

import android.graphics.Bitmap
import android.graphics.Canvas
import com.lorraren.app.databinding.FragmentLoginBinding
import com.lorraren.app.features.auth.LoginFragment
import com.lorraren.app.features.auth.OnboardingFragment
import com.lorraren.app.features.main.MainFragment
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Runs the app in its host, Robolectric, against the server that lorraren.apiBaseUrl, lorraren.webSocketUrl and
 * lorraren.routeUrl name (README: `mvn test -Prun` while the stand-in runs), signs in as a person would and writes a
 * picture of the screen to target/lorraren-screen.png. Not part of `mvn test`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w390dp-h844dp-xhdpi")
class RunApp : AppTest() {

    @Test
    fun run() {
        launch()
        waitUntil(30_000) { current() is OnboardingFragment || current() is LoginFragment || current() is MainFragment }
        if (current() is OnboardingFragment) click("Passer")
        if (activity.supportFragmentManager.findFragmentById(R.id.root_container) !is MainFragment) {
            waitUntil { current() is LoginFragment }
            val b = FragmentLoginBinding.bind(current()!!.requireView())
            b.email.edit.setText(System.getProperty("lorraren.email", "demo@lorraren.test"))
            b.password.edit.setText(System.getProperty("lorraren.password", "demo1234"))
            click(b.submit)
        }
        waitUntil(30_000) { activity.supportFragmentManager.findFragmentById(R.id.root_container) is MainFragment }
        waitUntil(30_000) { findText("Bonjour") != null }
        idle(2_000)
        val root = activity.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        val file = File(System.getProperty("lorraren.picture", "target/lorraren-screen.png"))
        file.parentFile?.mkdirs()
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the screen: ${file.absolutePath}; on screen: ${texts().take(30)}")
    }
}
