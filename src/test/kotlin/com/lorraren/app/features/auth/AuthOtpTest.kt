/*
 * Exercises the code-entry screen. The test creates a user with a phone and sends a first code
 * through AuthRepository, then opens OtpFragment over the sign-in screen. It checks the resend
 * countdown against repeated taps, the handling of a refused code, and sign-in with the right one.
 * Time is moved forward with idle(), and requestsTo reads the calls recorded for a path.
 */
package com.lorraren.app.features.auth

import android.widget.EditText
import com.lorraren.app.AppTest
import com.lorraren.app.R
import com.lorraren.app.features.requestsTo
import com.lorraren.app.features.main.MainFragment
import com.lorraren.app.nav.push
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class AuthOtpTest : AppTest() {

    @Test
    fun wrongCodeIsRefusedThenTheRightOneSignsIn() {
        val email = newEmail()
        val phone = "+2376" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        server.addUser(email, "secret123", phone = phone)
        // Sent before launch, so the server already holds a code for this phone when the screen
        // opens.
        runBlocking { AuthRepository.sendOtp(phone) }
        AuthRepository.onboardingDone = true
        launch()
        waitUntil { current() is LoginFragment }
        // As the register screen does once the account exists.
        screen<LoginFragment>().push(OtpFragment.create(phone, "phone", email, "secret123", canSkip = false))
        waitUntil { current() is OtpFragment }
        assertNotNull(findText("Renvoyer le code dans"))

        // Once the wait is over, two quick taps send one code and start one countdown.
        idle(31_000)
        requestsTo("/api/otp/send")
        val resend = screen<OtpFragment>().b.resend
        click(resend)
        click(resend)
        // The countdown restarts at 30 s after the send and loses one each second, as the check
        // after idle(1000) shows.
        waitUntil { findText("Renvoyer le code dans 30 s") != null }
        idle(1000)
        assertNotNull(findText("Renvoyer le code dans 29 s"))
        assertEquals(1, requestsTo("/api/otp/send").size)

        val code = server.otpCode(phone)!!
        val input = screen<OtpFragment>().b.otp.getChildAt(0) as EditText
        // Picks a code sure to differ from the real one: 111111 if the real one happens to be
        // 000000, otherwise 000000.
        input.setText(if (code == "000000") "111111" else "000000")
        // A refused code shows the toast and empties the field so a new code can be typed.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Code invalide" && input.text.isEmpty() }

        input.setText(code)
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.root_container) is MainFragment }
        // Entering the right code also marks the phone as verified in the server's user record.
        assertTrue(server.state.users.values.single { it.email == email }.phoneVerified)
    }
}
