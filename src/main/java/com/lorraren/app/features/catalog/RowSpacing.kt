package com.lorraren.app.features.catalog

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Item decoration for horizontal rows: a gap of [space] px before every item but the first.
 */
class RowSpacing(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(out: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view); if (pos <= 0) return
        out.left = space
    }
}
