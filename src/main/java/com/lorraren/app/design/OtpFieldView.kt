/*
 * Shows a six-digit code as six boxes that mirror the text of one nearly transparent EditText,
 * which receives the actual keystrokes. Every edit to the hidden field runs render, which copies
 * each character into its box and restyles the borders, and then fires onChange and, at six
 * characters, onComplete. Tapping the row or any box calls focus, so the keyboard targets the
 * hidden field, and each focus change re-renders so the caret border appears or disappears.
 */
package com.lorraren.app.design

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.lorraren.app.R

/** Six rounded boxes + a hidden EditText. */
class OtpFieldView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var onChange: ((String) -> Unit)? = null
    var onComplete: ((String) -> Unit)? = null

    private val hidden = EditText(context)
    private val row = LinearLayout(context)
    private val boxes = List(6) { TextView(context) }

    /**
     * Read straight from the hidden field, so it is the only stored value and the boxes just
     * display it.
     */
    val code: String get() = hidden.text.toString()

    init {
        hidden.apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            // The six-character cap matches the box count, so the text can never be longer than
            // six.
            filters = arrayOf(InputFilter.LengthFilter(6))
            alpha = 0.01f
            isCursorVisible = false
            background = null
        }
        // Keep the hidden field focusable but invisible.
        addView(hidden, LayoutParams(1, 1))

        row.orientation = LinearLayout.HORIZONTAL
        addView(row, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpi(58)))
        boxes.forEachIndexed { i, tv ->
            tv.gravity = Gravity.CENTER
            tv.style(24f, Fonts.semibold(context), col(context, R.color.label))
            val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            if (i > 0) lp.marginStart = dpi(10)
            row.addView(tv, lp)
        }

        hidden.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                render()
                onChange?.invoke(code)
                // Runs after onChange on each edit that leaves six characters, so deleting and
                // retyping the last digit fires it again.
                if (code.length == 6) onComplete?.invoke(code)
            }
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // The focus flag is ignored because render reads hasFocus itself.
        hidden.setOnFocusChangeListener { _, _ -> render() }
        row.setOnClickListener { focus() }; boxes.forEach { it.setOnClickListener { focus() } }

        // Draws the empty boxes with separator borders before any input arrives.
        render()
    }

    fun focus() { hidden.requestFocus(); showKeyboard(hidden) }
    /**
     * Setting empty text goes through the watcher, so render and onChange("") both run.
     */
    fun clear() { hidden.setText("") }

    private fun render() {
        val code = this.code
        boxes.forEachIndexed { i, tv ->
            val ch = code.getOrNull(i)?.toString() ?: ""
            tv.text = ch
            // The caret is the next empty slot, held at the last box once full: with "123" and
            // focus, box 3 is the caret, and with six digits box 5 stays highlighted.
            val isCaret = hidden.hasFocus() && i == code.length.coerceAtMost(5)
            val filled = i < code.length
            // Border priority is caret (brand, width 1.5), then filled (brand_soft_strong), then
            // separator, with width 1 for the last two.
            tv.background = rounded(context, col(context, R.color.surface), 14,
                col(context, if (isCaret) R.color.brand else if (filled) R.color.brand_soft_strong else R.color.separator),
                if (isCaret) 1.5f else 1)
        }
    }
}
