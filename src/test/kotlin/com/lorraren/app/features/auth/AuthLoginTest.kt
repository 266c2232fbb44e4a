/*
 * Drives the sign-in screen end to end. Each test marks onboarding done so launch lands on
 * LoginFragment, adds a user on the server, then fills fields through the screen's binding and
 * taps buttons by label. The first test checks that a wrong password keeps the screen and shows
 * the server's message, and that the right one then reaches MainFragment. The second checks the
 * required-email message, the switch to phone mode and the refusal for a blocked account.
 */
package com.lorraren.app.features.auth

import android.widget.EditText
import com.lorraren.app.AppTest
import com.lorraren.app.R
import com.lorraren.app.features.main.MainFragment
import com.lorraren.app.nav.AppRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class AuthLoginTest : AppTest() {

    /**
     * onboardingDone must be set before launch, or the app opens on the onboarding pages instead.
     */
    private fun openLogin(): LoginFragment {
        AuthRepository.onboardingDone = true
        launch()
        waitUntil { current() is LoginFragment }
        return screen()
    }

    @Test
    fun wrongPasswordShowsServerMessageThenRightOneSignsIn() {
        val email = newEmail()
        server.addUser(email, "secret123")
        val b = openLogin().b
        b.email.edit.setText(email)
        b.password.edit.setText("nope")
        click("Se connecter")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Identifiants incorrects" }
        assertEquals(LoginFragment::class.java, current()?.javaClass)

        b.password.edit.setText("secret123")
        click("Se connecter")
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.root_container) is MainFragment }
        assertEquals(AppRouter.Phase.MAIN, AppRouter.phase)
    }

    @Test
    fun phoneModeSignsInWithTheFullNumberAndShowsARefusal() {
        val email = newEmail()
        // Nine digits starting with 6, the last eight taken from the clock so each run gets a
        // fresh number; nanoTime ending in 12345 gives 600012345.
        val digits = "6" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        server.addUser(email, "secret123", phone = "+237$digits")
        server.blockUser(email)
        val b = openLogin().b

        click("Se connecter")
        assertNotNull(findText("Entrez votre email"))

        click("Telephone")
        b.phone.findViewById<EditText>(R.id.input).setText(digits)
        b.password.edit.setText("secret123")
        click("Se connecter")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Compte suspendu. Contactez le support." }
    }
}
