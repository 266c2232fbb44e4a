/*
 * Checks editing the signed-in user's profile from the account tab. The first pass types new first
 * and last names, saves, and reads them back from the server's user record. The second pass
 * reopens the form, attaches a photo through pickImage and checks that the upload was filed in the
 * "profile" bucket.
 */
package com.lorraren.app.features

import com.lorraren.app.AppTest
import com.lorraren.app.features.profile.AccountFragment
import com.lorraren.app.features.profile.EditProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 18: names are saved on the stand-in and a photo is uploaded to the profile. */
class AccountEditProfileTest : AppTest() {

    @Test
    fun savesNamesAndUploadsPhoto() {
        val email = launchSignedIn()
        click("Compte")
        waitUntil { findText("Awa Ngono") != null }
        click("Awa Ngono")
        waitUntil { current() is EditProfileFragment }

        field("Prenom").setText("Mariam")
        field("Nom").setText("Bello")
        click("Enregistrer")
        waitUntil { current() is AccountFragment && findText("Mariam Bello") != null }
        // The user record is read once and kept, so the later waits and assertions only pass if
        // the server changes this same object in place.
        val user = server.state.user(email)!!
        assertEquals("Mariam", user.firstName)
        assertEquals("Bello", user.lastName)

        click("Mariam Bello")
        waitUntil { current() is EditProfileFragment }
        // Clicking the first child of the form's content starts the photo picker request that
        // pickImage then answers.
        click(screen<EditProfileFragment>().b.content.getChildAt(0))
        pickImage()
        // The upload finishes after the picker result, so the test polls the record rather than
        // asserting at once.
        waitUntil { user.profilePhoto.isNotEmpty() }
        assertEquals("profile", server.state.uploads[user.profilePhoto]?.bucket)
    }
}
