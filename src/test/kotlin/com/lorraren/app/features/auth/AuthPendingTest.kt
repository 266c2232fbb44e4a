/*
 * Follows the skip path of OtpFragment. Opened with canSkip and no credentials, Plus tard leads to
 * PendingValidationFragment, which lists the account steps. With no session, its explore button
 * returns to sign-in.
 */
package com.lorraren.app.features.auth

import com.lorraren.app.AppTest
import com.lorraren.app.nav.push
import org.junit.Assert.assertNotNull
import org.junit.Test

class AuthPendingTest : AppTest() {

    @Test
    fun skippingVerificationListsTheStepsAndExploreLeadsBackToSignIn() {
        AuthRepository.onboardingDone = true
        launch()
        waitUntil { current() is LoginFragment }
        // canSkip = true is what offers the Plus tard button tapped below.
        screen<LoginFragment>().push(OtpFragment.create("+237690000000", "phone", null, null, canSkip = true))
        waitUntil { current() is OtpFragment }

        click("Plus tard")
        waitUntil { current() is PendingValidationFragment }
        assertNotNull(findText("Compte cree"))
        assertNotNull(findText("Verification des documents (KYC)"))
        assertNotNull(findText("Commandes ouvertes"))

        // Without a session, explore returns to sign-in.
        click("Explorer le catalogue")
        waitUntil { current() is LoginFragment }
    }
}
