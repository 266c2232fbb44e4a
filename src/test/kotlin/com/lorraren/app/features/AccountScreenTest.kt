/*
 * Checks the account tab. It shows the signed-in user's name, email and verified badge. Each menu
 * entry, paired with the fragment class it must open, is clicked, checked and left with back()
 * before the next one. "Mes commandes" is handled apart: it shows the empty orders text, and the
 * test returns by the "Compte" tab. Signing out is confirmed in a dialog and must end on the login
 * screen.
 */
package com.lorraren.app.features

import android.content.DialogInterface
import com.lorraren.app.AppTest
import com.lorraren.app.features.auth.LoginFragment
import com.lorraren.app.features.kyc.KycFragment
import com.lorraren.app.features.notifications.NotificationsFragment
import com.lorraren.app.features.profile.AccountFragment
import com.lorraren.app.features.profile.EditProfileFragment
import com.lorraren.app.features.profile.HelpFragment
import com.lorraren.app.features.profile.SettingsFragment
import com.lorraren.app.features.profile.TermsFragment
import com.lorraren.app.features.shops.ShopsFragment
import com.lorraren.app.features.support.SupportListFragment
import org.junit.Assert.assertNotNull
import org.junit.Test

/** Job 17: the account tab shows the profile, opens every menu entry and signs out. */
class AccountScreenTest : AppTest() {

    @Test
    fun showsProfileOpensEachEntryAndSignsOut() {
        val email = launchSignedIn()
        click("Compte")
        // The profile fills in after the fragment appears, so the test waits for the name as well
        // as the screen.
        waitUntil { current() is AccountFragment && findText("Awa Ngono") != null }
        assertNotNull(findText(email))
        assertNotNull(findText("Compte verifie"))

        // Each pair is an entry's label and the fragment class it must open; isInstance allows
        // subclasses.
        listOf(
            "Awa Ngono" to EditProfileFragment::class.java,
            "Mes boutiques" to ShopsFragment::class.java,
            "Verification d'identite" to KycFragment::class.java,
            "Notifications" to NotificationsFragment::class.java,
            "Support client" to SupportListFragment::class.java,
            "Aide & FAQ" to HelpFragment::class.java,
            "Reglages" to SettingsFragment::class.java,
            "Conditions d'utilisation" to TermsFragment::class.java,
        ).forEach { (entry, screen) ->
            click(entry)
            waitUntil { screen.isInstance(current()) }
            back()
            // Waiting for AccountFragment before the next click keeps the next lookup on the
            // account screen's views.
            waitUntil { current() is AccountFragment }
        }
        // This entry is not in the loop because the test returns from it by clicking the "Compte"
        // tab, not with back().
        click("Mes commandes")
        waitUntil { findText("Aucune commande") != null }

        click("Compte")
        waitUntil { current() is AccountFragment }
        click("Se deconnecter")
        // Sign-out asks for confirmation; only the positive button leads to the login screen.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { current() is LoginFragment }
    }
}
