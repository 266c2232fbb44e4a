/*
 * Builds a labeled input: a caption, a horizontal box holding an optional icon, the EditText and a
 * reveal toggle, and an error line below. XML attributes set the caption, icon, hint, input kind,
 * IME action and secure mode once at construction. refreshBox redraws the box outline from the
 * current focus and error state; it runs on focus changes, on error changes and once during setup.
 * Typing clears a visible error, and the eye toggle switches secure fields between masked and
 * plain text while keeping the cursor position.
 */
package com.lorraren.app.design

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lorraren.app.R

/**
 * Labeled text field: a caption above a rounded box holding an optional leading
 * icon, the [EditText] and, for secure fields, a reveal toggle. An error line
 * shows below the box.
 */
class TextFieldView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Both are public so callers can change the caption or the EditText directly.
     */
    val label = TextView(context)
    val edit = EditText(context)

    private val box = LinearLayout(context)
    private val iconView = ImageView(context)
    private val eye = ImageView(context)
    private val errorView = TextView(context)

    /**
     * secure is fixed from attributes; revealed flips on each eye tap and only matters when secure
     * is set.
     */
    private var secure = false
    private var revealed = false

    var text: String
        get() = edit.text.toString()
        set(value) { if (value != edit.text.toString()) edit.setText(value) }

    /**
     * null hides the error line; any non-null value shows it and turns the outline to the danger
     * color through refreshBox.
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

        // Caption above the input box.
        label.style(13f, Fonts.medium(context), context.col(R.color.secondary_label))
        addView(label)

        box.orientation = HORIZONTAL
        box.gravity = Gravity.CENTER_VERTICAL
        box.setPadding(dpi(14), 0, dpi(14), 0)
        addView(box, LayoutParams(LayoutParams.MATCH_PARENT, dpi(54)).apply {
            topMargin = dpi(6)
        })

        iconView.imageTintList = ColorStateList.valueOf(context.col(R.color.secondary_label))
        box.addView(
            iconView,
            LayoutParams(dpi(18), dpi(18)).apply { marginEnd = dpi(10) },
        )

        edit.background = null
        edit.setPadding(0, 0, 0, 0)
        edit.style(17f, Fonts.regular(context), context.col(R.color.label), tracking = -0.2f)
        edit.setHintTextColor(context.col(R.color.tertiary_label))
        edit.isSingleLine = true
        box.addView(edit, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))

        eye.imageTintList = ColorStateList.valueOf(context.col(R.color.secondary_label))
        eye.setImageResource(R.drawable.ic_eye)
        eye.setPadding(dpi(4), dpi(4), dpi(4), dpi(4))
        eye.visibility = GONE
        eye.setOnClickListener {
            revealed = !revealed
            applySecure()
        }
        box.addView(eye, LayoutParams(dpi(30), dpi(30)))

        errorView.style(12f, Fonts.medium(context), context.col(R.color.danger))
        errorView.visibility = GONE
        addView(errorView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = dpi(6)
        })

        context.obtainStyledAttributes(attrs, R.styleable.TextFieldView).apply {
            label.text = getString(R.styleable.TextFieldView_tf_label)
            val resId = getResourceId(R.styleable.TextFieldView_tf_icon, 0)
            // A zero id means no icon attribute was given, so the icon is removed from the row.
            if (resId != 0) iconView.setImageResource(resId) else iconView.visibility = GONE
            edit.hint = getString(R.styleable.TextFieldView_tf_hint)
            secure = getBoolean(R.styleable.TextFieldView_tf_secure, false)
            val type = getInt(R.styleable.TextFieldView_tf_kind, 0)
            val last = getBoolean(R.styleable.TextFieldView_tf_last, false)
            // Every value is copied into a local or a view first, because the array must not be
            // read after recycle.
            recycle()

            // tf_kind maps 1 to email, 2 to phone, 3 to capitalized person names, 4 to numbers,
            // and anything else to sentence-capitalized text.
            edit.inputType = when (type) {
                1 -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                2 -> InputType.TYPE_CLASS_PHONE
                3 -> InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS or
                    InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                4 -> InputType.TYPE_CLASS_NUMBER
                else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }
            // Fields marked last offer Done, which onSubmit reacts to; the others offer Next,
            // which moves to the next field.
            edit.imeOptions = if (last) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
            // Runs after inputType is set above, so the password type replaces the chosen kind;
            // doing it in the other order would lose the masking.
            if (secure) {
                eye.visibility = VISIBLE
                applySecure()
            }
        }

        edit.onFocusChangeListener = OnFocusChangeListener { _, _ -> refreshBox() }
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Checking isShown means an edit clears only an error the user can see.
                if (errorView.isShown) error = null
            }
        })
        refreshBox()

        // Tapping anywhere in the box focuses the field and opens the keyboard.
        box.setOnClickListener {
            edit.requestFocus()
            showKeyboard(edit)
        }
    }

    private fun applySecure() {
        // Changing the input type and transformation moves the cursor, so its end position is
        // saved first.
        val selection = edit.selectionEnd
        edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        edit.transformationMethod =
            if (revealed) HideReturnsTransformationMethod.getInstance()
            else PasswordTransformationMethod.getInstance()
        // Setting a password input type can switch the EditText to a monospace typeface, so the
        // regular font is set again.
        edit.typeface = Fonts.regular(context)
        eye.setImageResource(if (revealed) R.drawable.ic_eye_off else R.drawable.ic_eye)
        // selectionEnd may be -1 when there is no selection, so it is clamped into 0..length, e.g.
        // -1 becomes 0.
        edit.setSelection(selection.coerceAtLeast(0).coerceAtMost(edit.length()))
    }

    private fun refreshBox() {
        val focused = edit.hasFocus()
        // The error color wins over focus, so a focused field with an error still shows the danger
        // outline.
        val ring = when {
            error != null -> context.col(R.color.danger)
            focused -> context.col(R.color.brand)
            else -> withAlpha(context.col(R.color.separator), 0.6f)
        }
        box.background = rounded(
            context,
            fill = context.col(R.color.surface),
            radiusDp = 14,
            stroke = ring,
            strokeDp = if (focused || error != null) 1.5f else 1,
        )
        // Replaces the tint set in init; the icon turns to the brand color only while the field
        // has focus.
        iconView.imageTintList =
            ColorStateList.valueOf(context.col(if (focused) R.color.brand else R.color.secondary_label))
    }

    fun onSubmit(action: () -> Unit) {
        // Replaces any earlier listener, so only the last action passed in is kept.
        edit.setOnEditorActionListener { _, id, _ ->
            when (id) {
                // Only Done and Go run the action and consume the event; Next returns false so the
                // default focus move still happens.
                EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_GO -> {
                    action(); true
                }
                else -> false
            }
        }
    }

    fun setIconRes(res: Int) {
        // Shows the icon even if the attributes hid it because no tf_icon was given.
        iconView.setImageResource(res)
        iconView.visibility = VISIBLE
    }

    /** Limits how many characters can be typed. */
    fun setMaxLength(n: Int) {
        // Replaces every existing input filter with this single length limit.
        edit.filters = arrayOf(InputFilter.LengthFilter(n))
    }
}
