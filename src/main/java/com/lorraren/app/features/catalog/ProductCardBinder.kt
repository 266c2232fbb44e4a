/*
 * Fills a product card from a Product and wires its cart buttons to CartStore. bind sets the tile,
 * badge, price, stock line and listeners, then draws the cart controls without animation. A tap on
 * a cart button changes CartStore first and then calls renderCart with animation. renderCart reads
 * the quantity from CartStore each time, so the same call also works for the adapter's
 * payload-only rebind. applyColor runs twice per bind: once with the neutral tile, then again when
 * the image load returns a color.
 */
package com.lorraren.app.features.catalog

import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Build
import android.view.View
import android.view.animation.OvershootInterpolator

import androidx.core.view.isVisible

import com.lorraren.app.R
import com.lorraren.app.core.utils.DominantColor
import com.lorraren.app.core.utils.Format
import com.lorraren.app.databinding.ItemProductBinding
import com.lorraren.app.design.Haptics
import com.lorraren.app.design.capsule
import com.lorraren.app.design.col
import com.lorraren.app.design.dp
import com.lorraren.app.design.pressable
import com.lorraren.app.design.rounded
import com.lorraren.app.features.cart.CartStore

/**
 * Binds a Product to a product card: image, badge, price, stock hint and
 * cart controls.
 */
object ProductCardBinder {

    /**
     * A non-null tile replaces the default card color as the fallback background.
     */
    fun bind(v: ItemProductBinding, p: Product, onOpen: (Product) -> Unit, tile: Int? = null) {
        val c = v.root.context
        val baseTile = tile ?: c.col(R.color.card)

        // Paint first with the neutral tile so a recycled ViewHolder can't
        // briefly show the previous image's color
        applyColor(v, null, baseTile)
        // The load callback passes its color to applyColor, which retints the tile and the cart
        // control for this card.
        v.image.loadProduct(p.imageUrl) { applyColor(v, it, baseTile) }
        v.image.alpha = if (p.isAvailable) 1f else 0.5f
        // A null filter is set for available products so a recycled view drops an earlier grey
        // filter.
        v.image.colorFilter = if (p.isAvailable) null else ColorMatrixColorFilter(
            ColorMatrix().apply { setSaturation(0f) }
        )

        // One badge slot; the most specific signal wins
        val badge = when {
            // For example, discountPercent 20 gives "-20%" on the danger color even when the
            // product is also new or a best seller.
            p.discountPercent != null -> Triple("-${p.discountPercent}%", R.color.danger, Color.WHITE)
            p.isPromo -> Triple("Promo", R.color.danger, Color.WHITE)
            p.isBestSeller -> Triple("Top vente", R.color.gold, c.col(R.color.on_gold))
            p.isNew -> Triple("Nouveau", R.color.brand, Color.WHITE)
            else -> null
        }
        // GONE rather than INVISIBLE, so a card without a badge reserves no space for it.
        v.badge.visibility = if (badge != null) View.VISIBLE else View.GONE
        badge?.let { (text, background, textColor) ->
            v.badge.text = text
            v.badge.background = c.capsule(c.col(background))
            v.badge.setTextColor(textColor)
        }

        v.price.text = Format.fcfa(p.price)
        v.name.text = p.name
        when {
            !p.isAvailable -> {
                v.subtitle.visibility = View.VISIBLE
                v.subtitle.text = "Rupture de stock"
                v.subtitle.setTextColor(c.col(R.color.danger))
            }
            // Low stock warning below 10 units
            p.stockQuantity in 1..9 -> {
                v.subtitle.visibility = View.VISIBLE
                v.subtitle.text = "Plus que ${p.stockQuantity}"
                v.subtitle.setTextColor(c.col(R.color.gold_deep))
            }
            else -> v.subtitle.visibility = View.GONE
        }

        // Cart controls only for available products
        v.cartControl.visibility = if (p.isAvailable) View.VISIBLE else View.GONE
        // Not animated, so rebinding during scroll shows the current state without playing the tap
        // effects.
        renderCart(v, p, animate = false)
        // Each bind replaces both listeners, so a recycled card acts on the product of its latest
        // bind.
        v.add.setOnClickListener {
            Haptics.tap(it)
            // The first tap adds the product, and later taps raise the stored quantity by one.
            if (CartStore.quantity(p.id) == 0) CartStore.add(p)
            else CartStore.setQuantity(p.id, CartStore.quantity(p.id) + 1)
            renderCart(v, p, animate = true)
        }
        v.minus.setOnClickListener {
            Haptics.tap(it)
            // Lowers the quantity by one. When it reaches 0, renderCart hides the minus button and
            // the count again.
            CartStore.setQuantity(p.id, CartStore.quantity(p.id) - 1)
            renderCart(v, p, animate = true)
        }
        v.add.pressable(0.8f)
        v.minus.pressable(0.8f)

        // The whole card opens the product
        v.root.setOnClickListener { onOpen(p) }
        v.root.pressable(0.97f)
        v.root.contentDescription = "${p.name}, ${Format.fcfa(p.price)}"
    }

    /**
     * A null color uses the fallback tile and the brand accent.
     */
    private fun applyColor(v: ItemProductBinding, color: Int?, baseTile: Int) {
        val c = v.root.context
        v.tile.background = c.rounded(color?.let { DominantColor.tile(c, it) } ?: baseTile, 24)
        val accent = color?.let { DominantColor.accent(it) } ?: c.col(R.color.brand)
        v.cartControl.background = c.capsule(accent)
        // Colored outline shadows need API 28 or later, so older devices keep their default
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            v.cartControl.outlineAmbientShadowColor = accent
            v.cartControl.outlineSpotShadowColor = accent
        }
    }

    /** "+" when absent, "- qty +" once in the cart. Animated only for taps;
     *  scrolling re-binds must not replay toggle and pop animations. */
    fun renderCart(v: ItemProductBinding, p: Product, animate: Boolean) {
        val c = v.root.context
        val qty = CartStore.quantity(p.id)
        // Read before the visibility changes below, so it holds whether the stepper was showing
        // before this call.
        val wasToggle = v.minus.isVisible
        v.minus.visibility = if (qty > 0) View.VISIBLE else View.GONE
        v.qty.visibility = if (qty > 0) View.VISIBLE else View.GONE
        v.qty.text = qty.toString()
        v.add.contentDescription = if (qty == 0) "Ajouter ${p.name} au panier" else "Augmenter"
        // For example, going from 0 to 1 finds wasToggle false and qty > 0 true, so the container
        // pops. Going from 2 to 3 finds both true, so only the number rises.
        if (animate && wasToggle != (qty > 0)) {
            // Crossing zero toggles between the glyph and stepper states;
            // the container pops
            v.cartControl.run {
                scaleX = 0.85f; alpha = 0.6f
                animate().scaleX(1f).alpha(1f).setDuration(300)
                    .setInterpolator(OvershootInterpolator(1.4f)).start()
            }
        } else if (animate && qty > 0) {
            // Quantity changes get a brief rise of the number
            v.qty.translationY = -c.dp(5)
            v.qty.alpha = 0.4f
            v.qty.animate().translationY(0f).alpha(1f).setDuration(180).start()
        }
    }
}
