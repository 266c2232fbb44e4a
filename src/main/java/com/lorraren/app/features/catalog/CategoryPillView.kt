package com.lorraren.app.features.catalog

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.setPadding
import com.lorraren.app.R
import com.lorraren.app.design.capsule
import com.lorraren.app.design.col
import com.lorraren.app.design.dpi
import com.lorraren.app.design.oval
import com.lorraren.app.design.pressable

/**
 * A single rail item: a 32dp artwork puck + a semibold label. Either a text-only "Tous" pill,
 * or a pill with the category artwork.
 */
class CategoryPillView(context: Context) : LinearLayout(context) {
    private val art: ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        setPadding(dpi(context, 4))
    }
    private val label: TextView = TextView(context).apply {
        setTextAppearance(R.style.Text_SubheadlineSemibold)
        maxLines = 1
    }

    init {
        orientation = HORIZONTAL
        gravity = android.view.Gravity.CENTER_VERTICAL
        // Inside the 4dp padding, the artwork gets a 24dp area (32 − 2×4).
        addView(art, LayoutParams(dpi(context, 32), dpi(context, 32)).apply { marginEnd = dpi(context, 8) })
        addView(label)
        pressable(this, 0.95f)
    }

    /** [category] null ⇒ the "Tous" all-products pill. */
    fun bind(title: String, category: Category?, selected: Boolean) {
        val ctx = context
        // The art is hidden (gone) on the "Tous" pill, so the label alone is centred by the
        // padding.
        art.isVisible = category != null
        if (category != null) {
            art.loadCategoryArt(category, col(ctx, R.color.brand))
            // Artwork pills carry a puck behind the artwork, white when selected.
            art.background = oval(ctx, if (selected) Color.WHITE else col(ctx, R.color.canvas))
        }
        label.text = title
        // The label turns white when selected, to contrast with the brand-coloured capsule.
        label.setTextColor(if (selected) Color.WHITE else col(ctx, R.color.label))
        background = capsule(ctx, col(ctx, if (selected) R.color.brand else R.color.card))
        // Artwork pills use a tight 5dp start padding so the puck sits near the capsule edge.
        // Text-only pills are symmetric at 16dp.
        val pad = if (category == null) dpi(ctx, 16) else dpi(ctx, 5)
        setPadding(pad, 0, dpi(ctx, 16), 0)
        contentDescription = title
    }
}
