/*
 * Builds a help page from a fixed list of question and answer pairs, each shown as a tappable row
 * in a grouped section with its answer hidden at first. Every row's click handler captures that
 * row's own answer view and chevron, so the open or closed state lives only in the views and is
 * not saved. A second section holds a single item that opens the support list page.
 */
package com.lorraren.app.features.profile

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorraren.app.R
import com.lorraren.app.base.PageFragment
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.GroupedSection
import com.lorraren.app.design.col
import com.lorraren.app.design.dpi
import com.lorraren.app.design.style
import com.lorraren.app.features.support.SupportListFragment
import com.lorraren.app.nav.push

class HelpFragment : PageFragment() {

    override val title = "Aide"
    override val canvas = false

    /**
     * Each pair is question to answer, and list order is the order the rows appear in.
     */
    private val faq = listOf(
        "Quand ma commande est-elle livree ?" to
            "Les commandes passees le matin sont livrees le jour meme. Celles de l'apres-midi le lendemain matin au plus tard.",
        "Comment payer ?" to
            "Le paiement se fait a la livraison, en especes ou par mobile money aupres du livreur.",
        "Pourquoi verifier mon identite ?" to
            "La verification KYC protege les commercants et les grossistes. Elle est requise pour passer commande.",
        "Puis-je annuler une commande ?" to
            "Oui, tant qu'elle n'est pas prete pour la livraison, depuis le detail de la commande.",
        "Comment suivre mon livreur ?" to
            "Des que la commande est en route, ouvrez-la et touchez \"Suivre le livreur en direct\".",
    )

    /**
     * The views are created inside the loop so that each row's click lambda captures its own
     * answer and chevron rather than those of the last row.
     */
    override fun buildPage(savedInstanceState: Bundle?) {
        val ctx = requireContext()
        val section = GroupedSection(ctx, "Questions frequentes")
        for ((question, answer) in faq) {
            val answerView = TextView(ctx).apply {
                text = answer; style(15f, Fonts.regular(ctx), col(ctx, R.color.secondary_label))
                // GONE rather than INVISIBLE, so a collapsed answer takes no vertical space in the
                // row.
                visibility = View.GONE; setPadding(0, dpi(ctx, 8), 0, 0)
            }
            val chevron = ImageView(ctx).apply {
                setImageResource(R.drawable.ic_chevron_right)
                imageTintList = ColorStateList.valueOf(col(ctx, R.color.brand))
            }
            val box = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dpi(ctx, 16), dpi(ctx, 14), dpi(ctx, 16), dpi(ctx, 14))
                addView(LinearLayout(ctx).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    addView(TextView(ctx).apply {
                        text = question; style(15f, Fonts.medium(ctx), col(ctx, R.color.label))
                    }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                    addView(chevron, LinearLayout.LayoutParams(dpi(ctx, 18), dpi(ctx, 18)))
                })
                addView(answerView)
            }
            // Tapping a row expands or collapses its answer and rotates the chevron
            section.addRow(box) {
                answerView.visibility = if (answerView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                // This reads the visibility that the line above has just flipped, so opening turns
                // the chevron to 90 degrees and closing turns it back to 0; swapping the two lines
                // would invert the rotation.
                chevron.animate().rotation(if (answerView.visibility == View.VISIBLE) 90f else 0f).setDuration(200).start()
            }
        }
        add(section.root, 20)

        val contact = GroupedSection(ctx)
        contact.item(R.drawable.ic_forum, col(ctx, R.color.brand), "Contacter le support", titleColor = col(ctx, R.color.brand)) {
            push(SupportListFragment())
        }
        add(contact.root, 34)
    }
}
