/*
 * Builds a settings page with three grouped sections: two switches saved to shared preferences,
 * actions that open the system app details screen or clear Coil's image caches, and read-only
 * version and server values. Each switch reads its key with a default of true, so a key that was
 * never written shows as on.
 */
package com.lorraren.app.features.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import coil.Coil
import com.lorraren.app.R
import com.lorraren.app.base.PageFragment
import com.lorraren.app.core.config.AppConfig
import com.lorraren.app.core.config.Prefs
import com.lorraren.app.design.GroupedSection
import com.lorraren.app.design.col

class SettingsFragment : PageFragment() {

    override val title = "Reglages"
    override val canvas = false

    override fun buildPage(savedInstanceState: Bundle?) {
        val ctx = requireContext()
        val prefs = GroupedSection(ctx, "Preferences")
        prefs.toggle("Notifications push", Prefs.prefs.getBoolean("lorraren_push", true)) {
            // apply() writes the change in the background without blocking the tap.
            Prefs.prefs.edit().putBoolean("lorraren_push", it).apply()
        }
        prefs.toggle("Retour haptique", Prefs.prefs.getBoolean("lorraren_haptics", true)) {
            Prefs.prefs.edit().putBoolean("lorraren_haptics", it).apply()
        }
        // This item and the location item both open the same system app details screen.
        prefs.item(null, 0, "Apparence et langue", titleColor = col(ctx, R.color.brand)) { openAppSettings() }
        add(prefs.root, 20)

        val priv = GroupedSection(ctx, "Confidentialite")
        priv.item(null, 0, "Localisation", titleColor = col(ctx, R.color.brand)) { openAppSettings() }
        priv.item(null, 0, "Vider le cache des images", titleColor = col(ctx, R.color.brand)) {
            val loader = Coil.imageLoader(ctx)
            // The safe calls skip any cache the image loader was built without.
            loader.memoryCache?.clear()
            loader.diskCache?.clear()
            toastSuccess("Cache vide")
        }
        add(priv.root, 34)

        val about = GroupedSection(ctx)
        about.value("Version", AppConfig.appVersion)
        // Only the host is shown; a base URL that yields no host is shown as "-".
        about.value("Serveur", Uri.parse(AppConfig.apiBaseUrl).host ?: "-")
        add(about.root, 34)
    }

    private fun openAppSettings() {
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:${requireContext().packageName}"),
            ),
        )
    }
}
