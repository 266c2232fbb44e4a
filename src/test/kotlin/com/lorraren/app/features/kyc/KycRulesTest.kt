/*
 * Drives the signed-in app through the identity-verification screen. While the status is under
 * review, the document checklist and the submit button stay hidden. After the server rejects the
 * request, reopening the screen shows the rejection text and the session status follows it. Once
 * four documents are picked, the counter reads 4/5 and submit is still disabled.
 */
package com.lorraren.app.features.kyc

import com.lorraren.app.AppTest
import com.lorraren.app.core.session.UserSession
import com.lorraren.app.features.back
import com.lorraren.app.features.dialog
import com.lorraren.app.features.pickImage
import com.lorraren.app.features.profile.AccountFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class KycRulesTest : AppTest() {

    @Test
    fun reviewLocksTheChecklistRejectionReopensItAndSubmitWaitsForAllFive() {
        val email = launchSignedIn(kycStatus = "reviewing")
        click("Compte")
        waitUntil { current() is AccountFragment }
        click("Verification d'identite")
        waitUntil { current() is KycFragment && findText("Vous serez notifie(e) du resultat.") != null }
        assertNull(findText("Documents a fournir"))
        assertNull(findText("Soumettre mes documents"))

        // The decision is made only on the server, so the screen is left and reopened to read the
        // rejected state on a new visit.
        server.decideKyc(email, "rejected")
        back()
        click("Verification d'identite")
        waitUntil { current() is KycFragment && findText("Veuillez soumettre de nouveaux documents conformes.") != null }
        assertEquals("rejected", UserSession.current.kycStatus)
        listOf("Recto", "Verso", "Photo de la boutique", "Justificatif d'activite").forEachIndexed { i, doc ->
            click(doc)
            // Picks the second entry of the chooser dialog, then pickImage supplies the image for
            // that document.
            dialog().listView.performItemClick(null, 1, 1L)
            idle()
            pickImage()
            waitUntil { findText("${i + 1}/5") != null }
        }
        assertFalse(findText("Soumettre mes documents")!!.isEnabled)
    }
}
