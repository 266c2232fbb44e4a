/*
 * Checks the settings, help and terms screens from the account tab. Two switches are turned off,
 * and the settings screen is left and reopened so their state must come from storage. The haptics
 * value is also read from Prefs. The FAQ must hide an answer until its question is tapped, and its
 * support link must open the support list. The terms screen must show its personal-data section.
 */
package com.lorraren.app.features

import android.view.ViewGroup
import com.google.android.material.materialswitch.MaterialSwitch
import com.lorraren.app.AppTest
import com.lorraren.app.core.config.Prefs
import com.lorraren.app.features.profile.AccountFragment
import com.lorraren.app.features.profile.HelpFragment
import com.lorraren.app.features.profile.SettingsFragment
import com.lorraren.app.features.profile.TermsFragment
import com.lorraren.app.features.support.SupportListFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 19: the settings switches are kept; the FAQ opens its answers and leads to support; terms show. */
class AccountSettingsTest : AppTest() {

    /**
     * Finds the title's text view, takes its direct parent row and returns the one MaterialSwitch
     * among that row's children; single throws if the row has none or more than one.
     */
    private fun switchOf(title: String): MaterialSwitch {
        val row = findText(title)!!.parent as ViewGroup
        return (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<MaterialSwitch>().single()
    }

    @Test
    fun switchesAreKeptAndHelpAndTermsOpen() {
        launchSignedIn()
        click("Compte")
        waitUntil { current() is AccountFragment }
        click("Reglages")
        waitUntil { current() is SettingsFragment }
        // Push notifications start switched on for this account.
        assertTrue(switchOf("Notifications push").isChecked)
        click(switchOf("Notifications push"))
        click(switchOf("Retour haptique"))
        // Leaving and reopening builds the screen again, so the unchecked states below must come
        // from what was saved.
        back()
        click("Reglages")
        waitUntil { current() is SettingsFragment }
        assertFalse(switchOf("Notifications push").isChecked)
        assertFalse(switchOf("Retour haptique").isChecked)
        // The default true makes this fail if the haptics key was never written, not only if it
        // was written as true.
        assertFalse(Prefs.prefs.getBoolean("lorraren_haptics", true))

        back()
        click("Aide & FAQ")
        waitUntil { current() is HelpFragment }
        // The answer text is absent until its question is tapped.
        assertNull(findText("Le paiement se fait a la livraison"))
        click("Comment payer ?")
        assertNotNull(findText("Le paiement se fait a la livraison"))
        click("Contacter le support")
        waitUntil { current() is SupportListFragment }

        // The first back leaves support for help; the second returns to the account screen.
        back()
        back()
        click("Conditions d'utilisation")
        waitUntil { current() is TermsFragment && findText("Donnees personnelles") != null }
    }
}
