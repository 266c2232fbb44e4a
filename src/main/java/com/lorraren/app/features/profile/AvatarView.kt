/*
 * Shows a round avatar, with initials drawn on an oval brand gradient and a photo view stacked
 * above them, plus a translucent white oval outline as foreground. set() always fills the initials
 * and shows the photo view only when a URL is given, loading it through Coil with circle crop and
 * crossfade. Because the photo is added after the initials, it draws on top once loaded.
 */
package com.lorraren.app.features.profile

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.brandGradient
import com.lorraren.app.design.dp
import com.lorraren.app.design.oval
import com.lorraren.app.design.style
import com.lorraren.app.design.withAlpha

/** Avatar : photo circulaire si URL, sinon initiales sur dégradé de marque. */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val initials = TextView(context).apply { gravity = Gravity.CENTER }
    private val photo = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        background = context.brandGradient(oval = true)
        elevation = dp(4)
        addView(initials, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(photo, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        foreground = context.oval(0, withAlpha(Color.WHITE, 0.6f), 2)
    }

    fun set(url: String, text: String, sizeDp: Int) {
        initials.text = text.ifEmpty { "?" }
        // The text size scales with sizeDp, so 64 gives 64 × 0.36 = 23.04.
        initials.style(sizeDp * 0.36f, Fonts.semibold(context), Color.WHITE)
        // With an empty URL the photo view is hidden and no request is made; otherwise it is
        // visible, and the initials show through until the image arrives.
        photo.visibility = if (url.isEmpty()) View.GONE else View.VISIBLE
        if (url.isNotEmpty()) {
            val loader = Coil.imageLoader(photo.context)
            val request = ImageRequest.Builder(photo.context).data(url).target(photo)
                .transformations(CircleCropTransformation())
                .crossfade(true)
                .build()
            loader.enqueue(request)
        }
    }
}
