package com.lorraren.app.features.catalog

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.dispose
import coil.request.ImageRequest

import com.lorraren.app.R
import com.lorraren.app.core.utils.BackgroundRemover
import com.lorraren.app.core.utils.DominantColor
import com.lorraren.app.design.col
import com.lorraren.app.design.dpi
import com.lorraren.app.design.icon
import com.lorraren.app.design.rounded

/** Shows a product image; reports its dominant color to [onColor] when a callback is given. */
fun ImageView.loadProduct(url: String?, cutout: Boolean = true, onColor: ((Int?) -> Unit)? = null) {
    val c = context
    val placeholder = LayerDrawable(arrayOf<Drawable>(
        rounded(c, Color.TRANSPARENT, 16),
        icon(c, R.drawable.ic_box).apply { setTint(col(c, R.color.brand)); alpha = 140 }
    )).apply { setLayerGravity(1, Gravity.CENTER); setLayerSize(1, dpi(c, 26), dpi(c, 26)) }
    // With no url the earlier bind's load is cancelled and its url dropped from the tag, the placeholder
    // is shown and null is reported, so a caller can drop a color left over from an earlier bind.
    if (url.isNullOrEmpty()) { dispose(); tag = null; setImageDrawable(placeholder); onColor?.invoke(null); return }
    // Use a cached dominant color right away
    if (onColor != null) { val c0 = DominantColor.cached(url); if (c0.first) onColor(c0.second) }
    // The tag records the url this view currently shows. The background callback checks it so a
    // recycled view never gets another product's color.
    tag = url
    val loader = Coil.imageLoader(context)
    val request = ImageRequest.Builder(context).data(url).target(this).apply {
        if (cutout) transformations(BackgroundRemover.Cutout)
        error(placeholder); placeholder(null); crossfade(true)
        // Sample the color from the *decoded* image — the same bitmap given to the UI.
        if (onColor != null) {
            // DominantColor.of reads the bitmap's pixels, and those of a hardware bitmap cannot be
            // read from software.
            allowHardware(false)
            listener(onSuccess = { _, result ->
                val bmp = (result.drawable as? BitmapDrawable)?.bitmap ?: return@listener
                if (!DominantColor.cached(url).first) Thread {
                    val col = DominantColor.of(bmp); DominantColor.store(url, col)
                    post { if (tag == url) onColor(col) }   // re-tint now the color is known
                }.start()
            })
        }
    }.build()
    loader.enqueue(request)
}

fun RecyclerView.asProductGrid(adapter: ProductAdapter) {
    layoutManager = GridLayoutManager(context, 2)
    this.adapter = adapter
    isNestedScrollingEnabled = false
    itemAnimator = null
    addItemDecoration(GridSpacing(2, dpi(context, 14), dpi(context, 24)))
}

/**
 * Category artwork. Uses the bundled picture [CategoryIcons] finds for the category, else
 * downloads [Category.imageUrl] when present, otherwise falls back to the tinted vector. Untinted
 * when a picture fills in so the image shows true.
 */
fun ImageView.loadCategoryArt(category: Category, tint: Int) {
    val bundled = CategoryIcons.drawable(context, category)
    imageTintList = null
    // A download left from an earlier bind would land over this category's artwork.
    dispose()
    // A bundled drawable takes precedence over the url. Tint was cleared first so none carries
    // over from an earlier bind.
    if (bundled != 0) {
        setImageResource(bundled); return
    }
    val url = category.imageUrl
    if (!url.isNullOrEmpty()) {
        // Cutout strips the background.
        val loader = Coil.imageLoader(context)
        val request = ImageRequest.Builder(context).data(url).target(this).apply {
            transformations(BackgroundRemover.Cutout)
            crossfade(true)
        }.build()
        loader.enqueue(request)
    } else {
        setImageResource(category.getIcon())
        imageTintList = ColorStateList.valueOf(tint)
    }
}
