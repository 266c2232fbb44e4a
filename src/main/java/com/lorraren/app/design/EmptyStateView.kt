/*
 * Builds a centred vertical stack of an illustration badge, a title, a message and an action
 * button, then fills it from XML attributes through set. Callers reconfigure it later with set,
 * which returns the view for chaining; the message and button show only when given non-empty text.
 */
package com.lorraren.app.design

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.google.android.material.button.MaterialButton
import com.lorraren.app.R

/**
 * The empty / feedback "state" used across the app: an illustrated icon badge, a
 * title, a description, and an optional action button.
 *
 * Configure via XML attrs or [set].
 */
class EmptyStateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val illustration = EmptyIllustrationView(context)
    private val title = TextView(context)
    private val message = TextView(context)
    /**
     * Public, unlike the other children, so callers can reach the button directly.
     */
    val action = MaterialButton(context, null, com.google.android.material.R.attr.materialButtonStyle)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(dpi(32), dpi(32), dpi(32), dpi(32))

        addView(illustration, LayoutParams(dpi(112), dpi(112)))

        title.style(20f, Fonts.bold(context), context.col(R.color.label), -0.5f)
        title.gravity = Gravity.CENTER
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = dpi(14)
        })

        message.style(15f, Fonts.regular(context), context.col(R.color.secondary_label), -0.1f)
        message.gravity = Gravity.CENTER
        message.maxWidth = dpi(300)
        message.setLineSpacing(0f, 1.15f)
        addView(message, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = dpi(14)
        })

        styleAsPrimary(action)
        addView(action, LayoutParams(dpi(260), dpi(54)).apply {
            topMargin = dpi(20)
        })

        // Reads the XML attributes only after every child is added, since set writes into them; a
        // missing icon falls back to ic_box, a missing title becomes empty text, and missing
        // message or action text hides those rows.
        context.obtainStyledAttributes(attrs, R.styleable.EmptyStateView).apply {
            // Default badge if none given.
            val iconRes = getResourceId(R.styleable.EmptyStateView_es_icon, R.drawable.ic_box)
            set(
                icon = iconRes,
                titleText = getString(R.styleable.EmptyStateView_es_title) ?: "",
                messageText = getString(R.styleable.EmptyStateView_es_message),
                actionText = getString(R.styleable.EmptyStateView_es_action)
            )
            // The TypedArray is recycled once set has consumed its values.
            recycle()
        }
    }

    /** Update the state. [onAction] is wired to the action button when present. */
    fun set(
        @DrawableRes icon: Int,
        titleText: String,
        messageText: String? = null,
        actionText: String? = null,
        onAction: (() -> Unit)? = null
    ): EmptyStateView {
        illustration.setIcon(icon)
        title.text = titleText
        message.text = messageText
        // Empty and null message text both hide the row, so set(icon, "Done") shows only the badge
        // and title.
        message.visible(!messageText.isNullOrEmpty())
        action.text = actionText
        action.visible(!actionText.isNullOrEmpty())
        // A null onAction keeps whatever listener the button already had, rather than clearing it.
        if (onAction != null) action.setOnClickListener { onAction() }
        return this
    }
}
