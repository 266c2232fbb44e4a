/*
 * Renders the terms as a list of numbered cards, one per heading and body pair, added to the page
 * in list order. Each card is a horizontal row holding a round badge with a two-digit number, then
 * a column that holds the heading above the body and fills the remaining width. The first card is
 * added with a smaller value than the others.
 */
package com.lorraren.app.features.profile

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lorraren.app.R
import com.lorraren.app.base.PageFragment
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.col
import com.lorraren.app.design.dp
import com.lorraren.app.design.dpi
import com.lorraren.app.design.oval
import com.lorraren.app.design.panel
import com.lorraren.app.design.style

class TermsFragment : PageFragment() {

    override val title = "Conditions"

    /**
     * List order sets the badge numbers, so moving a pair renumbers every card after it.
     */
    private val sections = listOf(
        "Objet" to
            "Lorraren met en relation les commercants detaillants et semi-grossistes avec un reseau d'approvisionnement et de livraison.",
        "Compte" to
            "Vous etes responsable de la confidentialite de vos identifiants et de l'exactitude des informations fournies, y compris les documents KYC.",
        "Commandes" to
            "Toute commande confirmee engage l'acheteur. Les prix affiches sont en FCFA, toutes taxes comprises.",
        "Livraison" to
            "La livraison est effectuee a l'adresse de la boutique selectionnee, dans la zone desservie par l'entrepot le plus proche.",
        "Paiement" to
            "Le paiement est du a la livraison. Le livreur remet un recu pour chaque commande.",
        "Donnees personnelles" to
            "Vos donnees sont utilisees uniquement pour le traitement des commandes, la verification d'identite et l'amelioration du service.",
    )

    override fun buildPage(savedInstanceState: Bundle?) {
        val ctx = requireContext()
        sections.forEachIndexed { i, (heading, body) ->
            val box = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                background = ctx.panel(22)
                setPadding(dpi(ctx, 16), dpi(ctx, 16), dpi(ctx, 16), dpi(ctx, 16))
            }
            box.addView(TextView(ctx).apply {
                // Pads to two digits: index 0 shows "01", and index 9 shows "10".
                text = "%02d".format(i + 1)
                style(13f, Fonts.bold(ctx), col(ctx, R.color.brand))
                gravity = Gravity.CENTER
                background = ctx.oval(col(ctx, R.color.brand_soft))
            }, LinearLayout.LayoutParams(dpi(ctx, 34), dpi(ctx, 34)))
            val text = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
            // this.text is needed because inside apply the plain name text would refer to the
            // local LinearLayout named text, not to the TextView's text.
            text.addView(TextView(ctx).apply { this.text = heading; style(17f, Fonts.semibold(ctx), col(ctx, R.color.label), -0.2f) })
            text.addView(TextView(ctx).apply {
                this.text = body; style(15f, Fonts.regular(ctx), col(ctx, R.color.secondary_label))
                // Adds 3dp of extra space to each line, with the spacing multiplier left at 1.
                setLineSpacing(ctx.dp(3).toFloat(), 1f)
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dpi(ctx, 6)
            })
            // Zero width with weight 1 lets the text column fill what is left after the badge and
            // its 14dp margin.
            box.addView(text, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                marginStart = dpi(ctx, 14)
            })
            add(box, if (i == 0) 8 else 16)
        }
    }
}
