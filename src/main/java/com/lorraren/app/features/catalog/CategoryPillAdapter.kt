/*
 * Drives a row of category pills, optionally led by an all-products pill, and shows four
 * placeholder capsules while skeleton is true. Setting items, skeleton or selectedId rebinds every
 * row. Tapping a real pill gives haptic feedback and passes its category, or null for the lead
 * pill, to onSelect.
 */
package com.lorraren.app.features.catalog

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorraren.app.design.Haptics
import com.lorraren.app.design.SkeletonView
import com.lorraren.app.design.dp
import com.lorraren.app.design.dpi

class CategoryPillAdapter(
    private val showAll: Boolean = false,
    private val onSelect: (Category?) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<Category> = emptyList(); set(v) { field = v; notifyDataSetChanged() }
    var skeleton: Boolean = true; set(v) { field = v; notifyDataSetChanged() }
    var selectedId: String? = null; set(v) { field = v; notifyDataSetChanged() }

    /**
     * Positions are offset by lead. With showAll and three items, the count is 4 and position 2
     * maps to items[1].
     */
    private val lead get() = if (showAll) 1 else 0
    override fun getItemCount() = lead + if (skeleton) 4 else items.size
    /**
     * The lead pill stays a real pill even in skeleton mode. With showAll, position 0 is type 0
     * and positions 1 to 4 are placeholders.
     */
    override fun getItemViewType(position: Int) = if (skeleton && position >= lead) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val ctx = parent.context
        val v: View = if (viewType == 1) SkeletonView(ctx).apply {
            radius = dp(ctx, 21)   // a capsule
            layoutParams = RecyclerView.LayoutParams(dpi(ctx, 110), dpi(ctx, 42))
        } else CategoryPillView(ctx).apply {
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, dpi(ctx, 42))
        }
        return object : RecyclerView.ViewHolder(v) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Placeholder holders are not CategoryPillView, so binding stops here for them.
        val v = holder.itemView as? CategoryPillView ?: return
        if (showAll && position == 0) {
            v.bind("Tous", null, selectedId == null)
            v.setOnClickListener { Haptics.selection(it); onSelect(null) }
            return
        }
        val c = items[position - lead]
        // A pill is highlighted only when showAll is set. Without the lead pill, no pill shows as
        // selected.
        v.bind(c.name, c, showAll && selectedId == c.id)
        v.setOnClickListener { Haptics.selection(it); onSelect(c) }
    }
}
