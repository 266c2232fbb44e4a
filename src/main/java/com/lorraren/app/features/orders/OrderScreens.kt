/*
 * Fills a driver card with a tinted oval avatar, the name and vehicle line with fallback text, and
 * a dial button shown only when a usable phone number exists.
 */
package com.lorraren.app.features.orders

import android.content.Intent
import android.net.Uri
import android.view.View
import com.lorraren.app.R
import com.lorraren.app.databinding.ViewDriverCardBinding
import com.lorraren.app.design.col
import com.lorraren.app.design.oval

/**
 * Rendu de la ligne du livreur : avatar, nom, véhicule et bouton d'appel.
 */
fun bindDriver(v: ViewDriverCardBinding, driver: Driver) {
    val c = v.root.context
    v.avatar.background = c.oval(c.col(R.color.brand_soft))
    v.name.text = driver.name ?: "Votre livreur"
    v.vehicle.text =
        listOfNotNull(driver.vehicle, driver.plateNumber).joinToString(" · ").ifEmpty { "Livreur Lorraren" }

    // Whitespace is stripped first, so a blank number hides the button; the click opens the dialer
    // with the number filled in, without placing the call.
    val phone = driver.phone?.filterNot { it.isWhitespace() }
    v.call.visibility = if (phone.isNullOrEmpty()) View.GONE else View.VISIBLE
    v.call.setOnClickListener {
        c.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }
}
