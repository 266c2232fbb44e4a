/*
 * Checks the forgot-password flow. A user is added on the server and onboarding is marked done, so
 * launch opens the login screen. The test sends a reset link for that email, checks the
 * confirmation text and the server's reset record, and returns to login.
 */
package com.lorraren.app.features.auth

import com.lorraren.app.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthForgotTest : AppTest() {

    @Test
    fun sendsTheLinkShowsConfirmationThenBackToSignIn() {
        val email = newEmail()
        server.addUser(email, "secret123")
        // Marking onboarding done lets launch land straight on LoginFragment.
        AuthRepository.onboardingDone = true
        launch()
        waitUntil { current() is LoginFragment }
        click("Mot de passe oublie ?")
        waitUntil { current() is ForgotPasswordFragment }

        screen<ForgotPasswordFragment>().b.email.edit.setText(email)
        click("Envoyer le lien")
        waitUntil { findText("Verifiez vos emails") != null }
        assertTrue(findText("Si un compte existe pour $email") != null)
        // The server must have recorded a reset request for exactly this email.
        assertTrue(email in server.state.passwordResets)

        click("Retour a la connexion")
        waitUntil { current() is LoginFragment }
    }
}
