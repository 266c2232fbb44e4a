package com.lorraren.app.design

import android.content.Context
import android.view.View
import android.widget.LinearLayout

/** Fixed-height vertical gap inside a stack. */
class Spacer(context: Context, heightDp: Int) : View(context) {
    init {
        // Only the height matters in a vertical stack; the width is a token 1 px.
        layoutParams = LinearLayout.LayoutParams(1, context.dpi(heightDp))
    }
}
