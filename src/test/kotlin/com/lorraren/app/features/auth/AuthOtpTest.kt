package com.lorraren.app.features.auth

import android.widget.EditText
import com.lorraren.app.AppTest
import com.lorraren.app.R
import com.lorraren.app.features.main.MainFragment
import com.lorraren.app.nav.push
import kotlinx.coroutines.runBlocking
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
        runBlocking { AuthRepository.sendOtp(phone) }
        println("T " + System.currentTimeMillis() + " runBlocking { AuthRepository.s")
        AuthRepository.onboardingDone = true
        launch()
        println("T " + System.currentTimeMillis() + " launch()")
        waitUntil { current() is LoginFragment }
        println("T " + System.currentTimeMillis() + " waitUntil { current() is Login")
        // As the register screen does once the account exists.
        screen<LoginFragment>().push(OtpFragment.create(phone, "phone", email, "secret123", canSkip = false))
        println("T " + System.currentTimeMillis() + " screen<LoginFragment>().push(O")
        waitUntil { current() is OtpFragment }
        println("T " + System.currentTimeMillis() + " waitUntil { current() is OtpFr")
        assertNotNull(findText("Renvoyer le code dans"))

        val code = server.otpCode(phone)!!
        val input = screen<OtpFragment>().b.otp.getChildAt(0) as EditText
        input.setText(if (code == "000000") "111111" else "000000")
        println("T " + System.currentTimeMillis() + " input.setText(if (code == '000")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Code invalide" && input.text.isEmpty() }
        println("T " + System.currentTimeMillis() + " waitUntil { ShadowToast.getTex")

        input.setText(code)
        println("T " + System.currentTimeMillis() + " input.setText(code)")
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.root_container) is MainFragment }
        println("T " + System.currentTimeMillis() + " waitUntil { activity.supportFr")
        assertTrue(server.state.users.values.single { it.email == email }.phoneVerified)
    }
}
