/*
 * Checks both ways out of onboarding on a fresh launch: paging with Suivant until Commencer
 * replaces Passer, and tapping Passer at once. Both must land on LoginFragment and set
 * AuthRepository.onboardingDone, so later launches skip onboarding.
 */
package com.lorraren.app.features.auth

import com.lorraren.app.AppTest
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthOnboardingTest : AppTest() {

    @Test
    fun pagesThenStartGoesToSignInAndIsRemembered() {
        launch()
        waitUntil { current() is OnboardingFragment && findText("Votre grossiste dans la poche") != null }
        click("Suivant")
        waitUntil { findText("Livre le jour meme") != null }
        click("Suivant")
        waitUntil { findText("Commencer") != null }
        // The last page has no skip button.
        assertNull(findText("Passer"))

        click("Commencer")
        waitUntil { current() is LoginFragment }
        assertTrue(AuthRepository.onboardingDone)
    }

    @Test
    fun skipGoesStraightToSignIn() {
        launch()
        waitUntil { current() is OnboardingFragment }
        click("Passer")
        waitUntil { current() is LoginFragment && findText("Se connecter") != null }
        assertTrue(AuthRepository.onboardingDone)
    }
}
