/*
 * Spreads a horizontal gap h evenly across the grid columns and puts a vertical gap v above every
 * row except the first.
 */
package com.lorraren.app.features.catalog

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacing(private val columns: Int, private val h: Int, private val v: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(out: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view); if (pos < 0) return
        val col = pos % columns
        // With 3 columns and h of 30, lefts are 0, 10, 20 and rights 20, 10, 0, so each cell loses
        // 20 and each gap is 30.
        out.left = h * col / columns
        out.right = h - (col + 1) * h / columns
        if (pos >= columns) out.top = v
    }
}
