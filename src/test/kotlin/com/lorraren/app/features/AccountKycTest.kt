/*
 * Checks the identity-verification flow from the account tab. Each of the five document rows is
 * clicked, the gallery choice is taken from its dialog and a picked image is uploaded, and the
 * counter is checked after each one. The test then submits and checks the server's status,
 * document types and upload buckets. Last, it sets a decision on the server and reopens the screen
 * to see the rejection and its reason.
 */
package com.lorraren.app.features

import com.lorraren.app.AppTest
import com.lorraren.app.features.kyc.KycFragment
import com.lorraren.app.features.profile.AccountFragment
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 20: the five documents are picked, uploaded and submitted; the status then shows the stand-in's decision. */
class AccountKycTest : AppTest() {

    @Test
    fun uploadsDocumentsSubmitsAndShowsDecision() {
        val email = launchSignedIn(kycStatus = "")
        click("Compte")
        waitUntil { current() is AccountFragment }
        click("Verification d'identite")
        waitUntil { current() is KycFragment && findText("0/5") != null }

        listOf("Recto", "Verso", "Photo de la boutique", "Justificatif d'activite", "Selfie de verification")
            .forEachIndexed { i, doc ->
                click(doc)
                // idle lets the dialog's click handler start the picker before pickImage looks for
                // the started activity.
                dialog().listView.performItemClick(null, 1, 1L) // "Choisir dans la galerie"
                idle()
                pickImage()
                // Each pick must raise the counter before the next one, e.g. the third document
                // must show "3/5", so the uploads run one at a time and in list order.
                waitUntil { findText("${i + 1}/5") != null }
            }
        click("Soumettre mes documents")
        waitUntil { findText("Documents soumis") != null }
        val user = server.state.user(email)!!
        assertEquals("submitted", user.kycStatus)
        // Recto and Verso both map to "id_document", so that type appears twice, in pick order.
        assertEquals(listOf("id_document", "id_document", "shop_photo", "business_proof", "selfie"),
            user.kycDocuments.map { it.getString("type") })
        // Every document's fileUrl must key an upload in the "documents" bucket, so all 5 count.
        assertEquals(5, user.kycDocuments.map { it.getString("fileUrl") }.count { server.state.uploads[it]?.bucket == "documents" })

        // The decision is made on the server only; going back and reopening the screen makes it
        // load the new status and the reason.
        server.decideKyc(email, "rejected", "Selfie flou")
        back()
        click("Verification d'identite")
        waitUntil { findText("Documents refuses") != null && findText("Selfie flou") != null }
    }
}
