/*
 * Shows product cards from a diffed list, or a run of placeholder rows while skeletonCount is
 * positive. Creation inflates either the skeleton or the card layout according to the view type.
 * Full binds hand the card and its product to ProductCardBinder.bind. refreshCart sends the CART
 * payload so that only ProductCardBinder.renderCart runs on each visible card.
 */
package com.lorraren.app.features.catalog

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.lorraren.app.databinding.ItemProductBinding
import com.lorraren.app.databinding.ItemProductSkeletonBinding
import com.lorraren.app.design.dpi

/**
 * List adapter for product cards. While skeletonCount > 0 it shows that many
 * placeholder rows instead of the list; horizontal rows get a fixed width.
 */
class ProductAdapter(
    private val horizontal: Boolean = false,
    private val itemWidthDp: Int = 156,
    private val tile: Int? = null,
    private val onOpen: (Product) -> Unit,
) : ListAdapter<Product, RecyclerView.ViewHolder>(Diff) {

    /** Called with the position after each full bind of a product row. */
    var onBindPosition: ((Int) -> Unit)? = null

    /**
     * Both the row count and the view type change at once when this flips, so there is no per-item
     * change to diff and the whole list is refreshed.
     */
    var skeletonCount: Int = 0
        set(v) {
            field = v
            notifyDataSetChanged()
        }

    /**
     * For example, with skeletonCount 6 and 20 products the list shows 6 placeholder rows, and
     * getItem is not reached.
     */
    override fun getItemCount(): Int = if (skeletonCount > 0) skeletonCount else super.getItemCount()

    /**
     * Type 1 is the skeleton and 0 the card, and every row has the same type in a given mode.
     */
    override fun getItemViewType(position: Int): Int = if (skeletonCount > 0) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val root = if (viewType == 1) {
            ItemProductSkeletonBinding.inflate(inflater, parent, false).root
        } else {
            ItemProductBinding.inflate(inflater, parent, false).root
        }
        // The width is converted from dp, 156 by default, while the height wraps the content.
        if (horizontal) root.layoutParams = RecyclerView.LayoutParams(
            parent.context.dpi(itemWidthDp), RecyclerView.LayoutParams.WRAP_CONTENT
        )
        // The holder keeps no binding, so each bind rebuilds one from itemView with
        // ItemProductBinding.bind.
        return object : RecyclerView.ViewHolder(root) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skeleton rows keep their inflated look and are not bound.
        if (skeletonCount <= 0) {
            ProductCardBinder.bind(ItemProductBinding.bind(holder.itemView), getItem(position), onOpen, tile)
            onBindPosition?.invoke(position)
        }
    }

    /** Payload rebind: only the cart controls of the card. */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Any other payload, or an empty one, falls through to super, which ends in the full bind
        // above.
        if (payloads.contains(CART) && skeletonCount == 0) {
            val b = ItemProductBinding.bind(holder.itemView)
            ProductCardBinder.renderCart(b, getItem(position), animate = false)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /** Rebinds only the cart controls of every item. */
    fun refreshCart() {
        // Outside skeleton mode, itemCount is the list size, so every product row gets the
        // payload.
        if (skeletonCount == 0) notifyItemRangeChanged(0, itemCount, CART)
    }

    companion object {
        const val CART = "cart"

        object Diff : DiffUtil.ItemCallback<Product>() {
            /**
             * Rows match by id, and data class equality decides whether a matched row must be
             * rebound.
             */
            override fun areItemsTheSame(a: Product, b: Product) = a.id == b.id
            override fun areContentsTheSame(a: Product, b: Product) = a == b
        }
    }
}
