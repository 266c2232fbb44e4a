package com.lorraren.app.design

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.android.material.button.MaterialButton
import com.lorraren.app.R

/**
 * Shared feedback primitives: a primary button style, a loading-state helper, and
 * soft keyboard helpers.
 */

/** Apply the primary-button style to a [MaterialButton]. */
fun styleAsPrimary(b: MaterialButton) {
    val c = b.context
    // Zeroing the vertical insets makes the drawn background fill the full 54dp minimum height.
    b.insetTop = 0; b.insetBottom = 0
    b.cornerRadius = c.dpi(14)
    b.backgroundTintList = c.getColorStateList(R.color.button_primary_bg)
    b.setTextColor(c.col(R.color.on_brand))
    b.isAllCaps = false
    b.style(17f, Fonts.semibold(c), c.col(R.color.on_brand), -0.2f)
    // Dropping the animator removes the pressed-state elevation change.
    b.stateListAnimator = null
    b.minHeight = c.dpi(54)
}

/**
 * Toggle a button's loading state: replaces its label with an indeterminate
 * spinner and makes it unclickable; restores text and clickability on [loading] = false.
 */
fun MaterialButton.setLoading(loading: Boolean) {
    if (loading) {
        // The label is saved only once, so a second setLoading(true) does not save the
        // already-cleared empty text as the original.
        if (getTag(com.lorraren.app.R.id.tag_button_text) == null) { // keep original text once
            setTag(com.lorraren.app.R.id.tag_button_text, text)
        }
        // An indeterminate spinner drawn *inside* the button via icon.
        val spec = com.google.android.material.progressindicator.CircularProgressIndicatorSpec(
            context, null, 0,
            com.google.android.material.R.style.Widget_Material3_CircularProgressIndicator_ExtraSmall
        )
        // The spinner takes the current text colour, read before the label is cleared below.
        spec.indicatorColors = intArrayOf(currentTextColor)
        icon = com.google.android.material.progressindicator.IndeterminateDrawable
            .createCircularDrawable(context, spec)
        iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
        iconPadding = 0
        text = ""
        isClickable = false
    } else {
        val orig = getTag(com.lorraren.app.R.id.tag_button_text)
        (orig as? CharSequence)?.let { text = it }
        // Clearing the tag lets the next loading cycle save the label current at that time.
        setTag(com.lorraren.app.R.id.tag_button_text, null)
        icon = null
        isClickable = true
    }
}

/** Show the soft keyboard for [v] (e.g. on a search field becoming visible). */
fun showKeyboard(v: View) {
    val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
}

/** Dismiss the soft keyboard from [v]'s window. */
fun hideKeyboard(v: View) {
    val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(v.windowToken, 0)
}
