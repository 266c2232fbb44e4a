/*
 * Walks the four-step registration form. Each Continuer checks the current step's fields before
 * moving on. The last step creates the account on the server and opens OtpFragment showing the
 * entered phone. The test then reads the stored user to check the chosen type, shop name and full
 * phone number, and that a code was issued for that phone.
 */
package com.lorraren.app.features.auth

import android.widget.EditText
import com.lorraren.app.AppTest
import com.lorraren.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class AuthRegisterTest : AppTest() {

    @Test
    fun stepsRefuseEmptyAndMismatchingFieldsThenEndOnTheOtpScreen() {
        val email = newEmail()
        // The fixed prefix and a 6, then eight digits from the clock, so runs do not collide on
        // the server.
        val phone = "+2376" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        AuthRepository.onboardingDone = true
        launch()
        waitUntil { current() is LoginFragment }
        click("Creer un compte")
        waitUntil { current() is RegisterFragment }
        val b = screen<RegisterFragment>().b

        // Continuer on an empty first step shows the required-field error and stays on step 1.
        click("Continuer")
        assertNotNull(findText("Champ obligatoire"))
        assertNotNull(findText("Etape 1 sur 4"))
        b.firstName.edit.setText("Awa")
        b.lastName.edit.setText("Ngono")
        b.email.edit.setText(email)
        // The phone field takes only the digits after the +237 prefix; the user stored on the
        // server has the full number.
        b.phone.findViewById<EditText>(R.id.input).setText(phone.removePrefix("+237"))
        click("Continuer")
        waitUntil { findText("Etape 2 sur 4") != null }

        b.password.edit.setText("secret123")
        b.passwordConfirm.edit.setText("secret124")
        click("Continuer")
        assertNotNull(findText("Les mots de passe ne correspondent pas"))
        b.passwordConfirm.edit.setText("secret123")
        click("Continuer")
        waitUntil { findText("Etape 3 sur 4") != null }

        // This choice is stored on the server as userType semi_wholesaler.
        click("Semi-grossiste")
        click("Continuer")
        waitUntil { findText("Etape 4 sur 4") != null }
        b.shopName.edit.setText("Boutique Akwa")
        b.city.edit.setText("Douala")
        b.quarter.edit.setText("Akwa")
        b.address.edit.setText("Face pharmacie")
        click("Creer mon compte")

        waitUntil { current() is OtpFragment && findText(phone) != null }
        val user = server.state.users.values.single { it.email == email }
        assertEquals("semi_wholesaler", user.userType)
        assertEquals("Boutique Akwa", user.shopName)
        assertEquals(phone, user.phone)
        assertNotNull(server.otpCode(phone))
    }
}
