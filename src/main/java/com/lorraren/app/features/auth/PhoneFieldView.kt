/*
 * Phone entry that shows a fixed prefix label, collects the local digits and exposes them joined
 * to that prefix. init inflates the layout and looks up the box, input and error views. refreshBox
 * keeps the box's border in step with focus and error state. It runs on every focus change, on
 * every error assignment and once at the end of init. Typing clears a shown error, and through the
 * error setter that hides the error line and repaints the border.
 */
package com.lorraren.app.features.auth

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.lorraren.app.R
import com.lorraren.app.design.col
import com.lorraren.app.design.rounded
import com.lorraren.app.design.visible
import com.lorraren.app.design.withAlpha

/** Phone number field: the +237 prefix and the local digits, with an error line like TextFieldView. */
class PhoneFieldView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val box: LinearLayout
    private val input: EditText
    private val errorView: TextView

    /** The full number ("+237" and the digits typed), or "" when nothing is typed. */
    val number: String
        get() = input.text.filter { it.isDigit() }.toString().let { if (it.isEmpty()) "" else PREFIX + it }

    /**
     * Assigning error updates the text, the line's visibility and the border together; null hides
     * the line.
     */
    var error: String? = null
        set(value) {
            field = value
            errorView.text = value
            errorView.visible(value != null)
            refreshBox()
        }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_phone_field, this)
        box = findViewById(R.id.box)
        input = findViewById(R.id.input)
        errorView = findViewById(R.id.error)
        // The label shows the same constant that number prepends, so the shown prefix and the
        // returned one always match.
        findViewById<TextView>(R.id.text).text = PREFIX
        input.setOnFocusChangeListener { _, _ -> refreshBox() }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // The null check avoids running the setter and repainting the box on every keystroke
            // while no error is shown.
            override fun afterTextChanged(s: Editable?) { if (error != null) error = null }
        })
        // Paints the first border before any focus or text event arrives.
        refreshBox()
    }

    private fun refreshBox() {
        val focused = input.hasFocus()
        // An error wins over focus. Worked case: with an error shown while focused, the ring is
        // the danger colour at width 1.5. Unfocused with no error, it is the separator colour at
        // 60% alpha, width 1.
        val ring = when {
            error != null -> context.col(R.color.danger)
            focused -> context.col(R.color.brand)
            else -> withAlpha(context.col(R.color.separator), 0.6f)
        }
        box.background = context.rounded(context.col(R.color.surface), 14, ring, if (focused || error != null) 1.5f else 1)
    }

    private companion object {
        const val PREFIX = "+237"
    }
}
