package com.lorraren.app.features.cart

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.lorraren.app.R
import com.lorraren.app.core.utils.Format
import com.lorraren.app.databinding.ItemCartBinding
import com.lorraren.app.design.col
import com.lorraren.app.design.panel
import com.lorraren.app.design.rounded
import com.lorraren.app.features.catalog.loadProduct

/**
 * Each line is a "surface": a product thumbnail, its chosen options, the live unit price and a
 * compact quantity stepper.
 */
class CartAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Read-only from outside; the only path into the list is [submit].
    var items: List<CartItem> = emptyList()
        private set

    /**
     * Notifies only a quantity change when the line-up is unchanged. Any structural change
     * (a product added, removed or reordered) falls back to a full rebind.
     */
    fun submit(list: List<CartItem>) {
        // Compares product ids in order, so [A, B] against [A, B] is the same line-up, while [A,
        // B] against [B, A] or [A] is not.
        val sameLineup = list.map { it.productId } == items.map { it.productId }
        items = list
        // A non-empty payload lets the default animator update the existing holders instead of
        // cross-fading a copy of each row.
        if (sameLineup) notifyItemRangeChanged(0, list.size, "qty") else notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemCartBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return object : RecyclerView.ViewHolder(binding.root) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The binding is not kept in the holder, so the views are looked up again on every bind.
        val v = ItemCartBinding.bind(holder.itemView)
        val item = items[position]
        val ctx = v.root.context

        // The foreground sits over the destructive layer behind it.
        v.row.background = panel(ctx, 26)
        v.deleteBg.background = rounded(ctx, ctx.col(R.color.danger), 26)
        v.image.background = rounded(ctx, ctx.col(R.color.canvas), 20)

        v.image.loadProduct(item.imageUrl)
        v.name.text = item.productName

        val variants = item.selectedVariants
        v.variants.isVisible = !variants.isNullOrEmpty()
        // Sorting keeps the option order stable whatever order the map returns; the text is null
        // when there are no options.
        v.variants.text = variants?.values?.sorted()?.joinToString(" · ")

        v.unitPrice.text = Format.fcfa(item.unitPrice) + (item.unit?.let { " / $it" } ?: "")
        v.total.text = Format.fcfa(item.totalPrice)

        v.stepper.compact = true
        v.stepper.setQuantity(item.quantity)
        // Replaced on every bind, so a recycled stepper updates the product now in that row.
        v.stepper.onChange = { CartStore.setQuantity(item.productId, it) }
    }
}
