/*
 * Shows the cart: a list of lines from CartStore, a summary, a sticky checkout footer, an empty
 * state and a banner shown while the session cannot write. onBind wires the views once. Each
 * emission of CartStore.items runs render, which switches between the filled and empty layouts,
 * refreshes the totals and passes CartStore.list to the adapter. Clearing through the top-bar
 * dialog and swiping a line away both go through CartStore rather than editing the adapter.
 */
package com.lorraren.app.features.cart

import android.graphics.Canvas
import android.os.Bundle
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.core.session.UserSession
import com.lorraren.app.core.utils.Format
import com.lorraren.app.databinding.FragmentCartBinding
import com.lorraren.app.databinding.ItemCartBinding
import com.lorraren.app.databinding.ViewKycBannerBinding
import com.lorraren.app.design.Haptics
import com.lorraren.app.design.col
import com.lorraren.app.design.dpi
import com.lorraren.app.design.eyebrow
import com.lorraren.app.design.oval
import com.lorraren.app.design.panel
import com.lorraren.app.features.kyc.KycFragment
import com.lorraren.app.features.main.Tab
import com.lorraren.app.features.main.Tabs
import com.lorraren.app.nav.push

class CartFragment : BaseFragment<FragmentCartBinding>(FragmentCartBinding::inflate) {

    override val pageName = "cart"

    private val adapter = CartAdapter()
    /**
     * Kept so render can hide the clear action when the cart is empty.
     */
    private var clearAction: TextView? = null

    override fun onBind(savedInstanceState: Bundle?) {
        val ctx = requireContext()
        b.topBar.asRoot()
        b.topBar.setTitle("Panier")
        b.topBar.followLargeTitle(b.scroll, b.largeTitle)
        b.content.padTopInset()

        // Clear the tab bar so nothing sits beneath it.
        ViewCompat.setOnApplyWindowInsetsListener(b.bottom) { v, insets ->
            val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // The footer has to stand clear of the navigation bar and the tab bar.
            val clearTabs = nav + ctx.resources.getDimensionPixelSize(R.dimen.tab_bar_height) + dpi(ctx, 6)
            // For example, with a 40 px navigation bar, a 160 px tab bar and 6 dp at 18 px,
            // clearTabs is 218. The footer then gets 218 plus 12 dp of padding.
            v.updatePadding(bottom = clearTabs + dpi(ctx, 12))
            // Trailing space so the last row can scroll fully above the sticky footer.
            b.content.updatePadding(bottom = clearTabs + dpi(ctx, 90))
            insets
        }

        clearAction = b.topBar.addTextAction("Vider", true) {
            MaterialAlertDialogBuilder(ctx)
                .setTitle("Vider le panier ?")
                .setPositiveButton("Vider le panier") { _, _ -> CartStore.clear() }
                .setNegativeButton("Annuler", null)
                .show()
        }

        b.items.layoutManager = LinearLayoutManager(ctx)
        // The list scrolls with the outer scroll view that drives the large title, so its own
        // nested scrolling is turned off.
        b.items.isNestedScrollingEnabled = false
        b.items.adapter = adapter

        b.summary.background = panel(ctx, 26)
        b.summaryTitle.eyebrow("Recapitulatif")

        ItemTouchHelper(SwipeToRemove()).attachToRecyclerView(b.items)

        b.empty.set(
            R.drawable.ic_bag,
            "Votre panier est vide",
            "Parcourez le catalogue et ajoutez vos produits pour commander.",
            "Voir le catalogue",
        ) { Tabs.select(Tab.CATALOG) }

        b.checkout.setOnClickListener { push(CheckoutFragment()) }

        // render ignores the emitted value and reads CartStore's current properties directly.
        CartStore.items.collectOnView { render() }

        // Rebinds the banner on every session emission. A kycStatus of "submitted" selects the
        // hourglass icon and the pending text. Any other status selects the badge icon and the
        // request to verify.
        UserSession.flow.collectOnView { s ->
            val k = ViewKycBannerBinding.bind(b.kycBanner.root)
            b.kycBanner.root.isVisible = !s.canWrite
            b.kycBanner.root.background = panel(ctx, 20, ctx.col(R.color.gold_soft))
            k.icon.background = ctx.oval(ctx.col(R.color.gold_soft))
            k.icon.setImageResource(
                if (s.kycStatus == "submitted") R.drawable.ic_hourglass
                else R.drawable.ic_badge
            )
            k.title.text = if (s.kycStatus == "submitted") "Verification en cours"
                           else "Verifiez votre identite"
            k.subtitle.text = if (s.kycStatus == "submitted")
                "Nous examinons vos documents." else "Requis pour passer commande."
            b.kycBanner.root.setOnClickListener { Tabs.open(KycFragment(), Tab.ACCOUNT) }
        }
    }

    private fun render() {
        val empty = CartStore.isEmpty
        b.filled.isVisible = !empty
        b.empty.isVisible = empty
        b.bottom.isVisible = !empty
        clearAction?.isVisible = !empty

        // A count of 1 gives "1 article" and a count of 2 gives "2 articles".
        b.count.eyebrow("${CartStore.itemCount} article${if (CartStore.itemCount > 1) "s" else ""}")

        b.subtotal.text = Format.fcfa(CartStore.total)
        // Subtotal and total both show CartStore.total, so no extra charge is added on this
        // screen.
        b.total.text = Format.fcfa(CartStore.total)
        b.checkout.text = "Commander  ·  ${Format.fcfa(CartStore.total)}"
        b.checkout.iconTint = android.content.res.ColorStateList.valueOf(android.graphics.Color.WHITE)

        // When the product ids match the current ones in the same order, only a "qty" payload
        // change is sent. Otherwise the whole list is rebound.
        adapter.submit(CartStore.list)
    }

    /** Swipe a line out of the cart. */
    private inner class SwipeToRemove : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        /**
         * The drag directions are 0, so rows can never be reordered.
         */
        override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, t: RecyclerView.ViewHolder) = false

        override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) {
            // The position can be NO_POSITION while the row is changing. getOrNull then returns
            // null and nothing is removed.
            val item = adapter.items.getOrNull(vh.bindingAdapterPosition) ?: return
            Haptics.tap(vh.itemView)
            CartStore.remove(item.productId)
        }

        /**
         * super is not called, so only the foreground row moves while the item view stays in
         * place. This exposes deleteBg, which the adapter sets behind it.
         */
        override fun onChildDraw(
            c: Canvas, rv: RecyclerView, vh: RecyclerView.ViewHolder,
            dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
        ) {
            // Reveal the destructive layer behind as the row drags.
            val fg = ItemCartBinding.bind(vh.itemView).row
            fg.translationX = dX
        }

        override fun clearView(rv: RecyclerView, vh: RecyclerView.ViewHolder) {
            // Holders are recycled, so without this reset a reused row could stay shifted.
            ItemCartBinding.bind(vh.itemView).row.translationX = 0f
        }
    }
}
