/*
 * Shows the waiting screen after sign-up: it pads for system insets, sets the hourglass art,
 * builds three status rows in code and wires the explore button. Each step call appends one row to
 * the steps container, so the call order is the on-screen order. The explore button picks its
 * route by login state at the time of the click.
 */
package com.lorraren.app.features.auth

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.databinding.FragmentPendingBinding
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.col
import com.lorraren.app.design.dpi
import com.lorraren.app.design.style
import com.lorraren.app.nav.AppRouter

class PendingValidationFragment :
    BaseFragment<FragmentPendingBinding>(FragmentPendingBinding::inflate) {

    override fun onBind(savedInstanceState: Bundle?) {
        b.root.padTopInset()
        b.root.padBottomInset()
        b.art.setIcon(R.drawable.ic_hourglass)

        // Only the first step is done, so it gets the success tint; the other two get the brand
        // tint and a trailing spinner.
        step(R.drawable.ic_check_circle, "Compte cree", true)
        step(R.drawable.ic_doc_search, "Verification des documents (KYC)", false)
        step(R.drawable.ic_cart, "Commandes ouvertes", false)

        b.explore.setOnClickListener {
            // Logged-in users enter the signed-in flow, and anyone else is sent back to the AUTH
            // phase.
            if (AuthRepository.isLoggedIn) AppRouter.signedIn() else AppRouter.go(AppRouter.Phase.AUTH)
        }
    }

    private fun step(icon: Int, title: String, done: Boolean) {
        val c = requireContext()
        val row = LinearLayout(c).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            // Only rows after the first get top spacing, so the list starts flush; this relies on
            // the container being empty before the first call.
            if (b.steps.childCount > 0) setPadding(0, dpi(c, 14), 0, 0)
        }
        row.addView(ImageView(c).apply {
            setImageResource(icon)
            imageTintList = ColorStateList.valueOf(col(c, if (done) R.color.success else R.color.brand))
        }, LinearLayout.LayoutParams(dpi(c, 20), dpi(c, 20)).apply { marginEnd = dpi(c, 14) })
        // Zero width with weight 1 lets the title fill the remaining space, which pushes any
        // spinner to the far end.
        row.addView(TextView(c).apply {
            text = title; style(15f, Fonts.medium(c), col(c, R.color.label), -0.1f)
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        // Steps not yet done show a spinner
        if (!done) row.addView(ProgressBar(c).apply { isIndeterminate = true },
            LinearLayout.LayoutParams(dpi(c, 18), dpi(c, 18)))
        b.steps.addView(row)
    }
}
