/*
 * Shows a fixed list of intro pages in a swipeable ViewPager2 with a row of page indicators, a
 * skip button and a next button. The pager's page-change callback and the next button both lead to
 * render, which redraws the controls for the selected index. Next moves forward one page, or on
 * the last page ends onboarding through AppRouter, as skip does at any time.
 */
package com.lorraren.app.features.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.databinding.FragmentOnboardingBinding
import com.lorraren.app.databinding.ItemOnboardingPageBinding
import com.lorraren.app.design.Haptics
import com.lorraren.app.design.capsule
import com.lorraren.app.design.col
import com.lorraren.app.design.dpi
import com.lorraren.app.design.visible
import com.lorraren.app.nav.AppRouter

/**
 * Écran d'accueil : trois pages qu'on peut faire
 * défiler du doigt ou suivre au bouton, avec deux repères — la barre
 * qui s'allonge sous l'unité active, et le bouton principal qui
 * devient « Commencer » à la dernière page.
 */
class OnboardingFragment : BaseFragment<FragmentOnboardingBinding>(FragmentOnboardingBinding::inflate) {

    /**
     * icon and accent are both drawable resource ids, passed together to the page's art view.
     */
    private data class Page(
        val icon: Int,
        val accent: Int,
        val title: String,
        val message: String,
    )

    /**
     * Order here is pager order, and pages.lastIndex decides when skip hides and when next ends
     * onboarding.
     */
    private val pages = listOf(
        Page(
            R.drawable.ic_store, R.drawable.ic_cart,
            "Votre grossiste dans la poche",
            "Commandez boissons, epicerie et hygiene aux prix de gros, sans quitter votre boutique.",
        ),
        Page(
            R.drawable.ic_box, R.drawable.ic_clock_fill,
            "Livre le jour meme",
            "Choisissez votre creneau, nous preparons et livrons directement a votre comptoir.",
        ),
        Page(
            R.drawable.ic_near_me, R.drawable.ic_verified,
            "Suivez votre livreur en direct",
            "Position du livreur, etapes de la commande et notifications : vous savez toujours ou en est votre stock.",
        ),
    )

    override fun onBind(savedInstanceState: Bundle?) {
        b.header.padTopInset()
        b.footer.padBottomInset()

        /**
         * The holder is an empty anonymous ViewHolder, so each bind re-attaches the generated
         * binding to itemView with bind instead of keeping it on the holder.
         */
        b.pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = pages.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(ItemOnboardingPageBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false).root) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                ItemOnboardingPageBinding.bind(holder.itemView).apply {
                    val page = pages[position]
                    art.set(page.icon, page.accent)
                    title.text = page.title
                    message.text = page.message
                }
            }
        }

        b.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Fires for swipes and for programmatic currentItem changes, so the next button's
            // advance also re-renders the controls.
            override fun onPageSelected(position: Int) = render(position)
        })

        b.skip.setOnClickListener { AppRouter.finishOnboarding() }
        b.next.setOnClickListener {
            Haptics.tap(it)
            val current = b.pager.currentItem
            // On the last page, next finishes onboarding instead of moving past the end.
            if (current == pages.lastIndex) AppRouter.finishOnboarding()
            else b.pager.currentItem = current + 1
        }

        /**
         * Draws page 0's controls directly from onBind; render rebuilds the dots from scratch, so
         * a later call for the same index changes nothing.
         */
        render(0)
    }

    private fun render(index: Int) {
        // Skip shows on every page except the last, where next already finishes.
        b.skip.visible(index < pages.lastIndex)
        b.next.text = if (index == pages.lastIndex) "Commencer" else "Suivant"

        // L'unité active s'allonge.
        b.dots.removeAllViews()
        // The active dot is 24dp wide and the others 8dp, all 8dp high, with a 6dp start margin
        // before every dot but the first; on index 1 of three pages the widths are 8, 24, 8.
        pages.indices.forEachIndexed { i, _ ->
            val active = i == index
            val dot = View(requireContext()).apply {
                background = capsule(context, col(context, if (active) R.color.brand else R.color.fill))
            }
            b.dots.addView(
                dot,
                LinearLayout.LayoutParams(if (active) requireContext().dpi(24) else requireContext().dpi(8), requireContext().dpi(8))
                    .apply { if (i > 0) marginStart = requireContext().dpi(6) },
            )
        }
    }
}
