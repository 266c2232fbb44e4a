/*
 * Checks the shop lifecycle from the account tab. A shop is created from a name only and must be
 * the user's primary shop on the server. It is then renamed and placed with the map picker, given
 * one photo through pickImage, and deleted after confirmation. The options menu and the photo
 * button have no text, so they are found by content description through described.
 */
package com.lorraren.app.features

import android.content.DialogInterface
import android.view.View
import com.lorraren.app.AppTest
import com.lorraren.app.R
import com.lorraren.app.design.map.MapPickerFragment
import com.lorraren.app.features.profile.AccountFragment
import com.lorraren.app.features.shops.ShopFormFragment
import com.lorraren.app.features.shops.ShopsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Job 21: a shop is created, edited with a place from the map picker, given a photo and deleted. */
class AccountShopsTest : AppTest() {

    /**
     * Searches the whole window depth first and returns the first view with this content
     * description that is currently shown; first throws if none matches.
     */
    private fun described(text: String): View =
        viewsUnder(activity.window.decorView).first { it.contentDescription == text && it.isShown }

    @Test
    fun createEditPlacePhotoDelete() {
        val email = launchSignedIn()
        val userId = server.state.user(email)!!.id
        click("Compte")
        waitUntil { current() is AccountFragment }
        click("Mes boutiques")
        waitUntil { current() is ShopsFragment && findText("Aucune boutique") != null }

        click("Ajouter une boutique")
        waitUntil { current() is ShopFormFragment }
        field("Nom de la boutique").setText("Boutique Akwa")
        click("Ajouter")
        waitUntil { current() is ShopsFragment && findText("Boutique Akwa") != null }
        // single asserts this user now has exactly one shop, and the first shop must come out
        // primary.
        val shop = server.state.shops.values.single { it.userId == userId }
        assertTrue(shop.isPrimary)

        // The options button opens a popup menu, and popupItem picks the entry by title.
        click(described("Options"))
        popupItem("Modifier")
        waitUntil { current() is ShopFormFragment }
        field("Nom de la boutique").setText("Boutique Akwa Nord")
        click("Placer sur la carte")
        waitUntil { current() is MapPickerFragment }
        // The confirm button is looked up in the latest dialog, so the map picker's confirmation
        // lives there; it stores the current position, and the form then shows "Position
        // enregistree".
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm))
        waitUntil { findText("Position enregistree") != null }
        click("Enregistrer")
        waitUntil { current() is ShopsFragment && findText("Boutique Akwa Nord") != null }
        // The shop object read after creation is checked again, so the edit must change that same
        // server object.
        assertEquals("Boutique Akwa Nord", shop.label)
        assertNotNull(shop.latitude)
        assertNotNull(shop.longitude)

        click(described("Ajouter des photos"))
        pickImage()
        waitUntil { shop.images.size == 1 }
        // The photo's imageUrl must key an upload in the "shops" bucket.
        assertEquals("shops", server.state.uploads[shop.images[0].getString("imageUrl")]?.bucket)

        click(described("Options"))
        popupItem("Supprimer")
        // Deletion waits for the dialog's positive button, after which the list is empty and the
        // server keeps no shop for this user.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { findText("Aucune boutique") != null }
        assertTrue(server.state.shops.values.none { it.userId == userId })
    }
}
