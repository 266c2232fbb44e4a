/*
 * Builds the account tab as a single page that render() rebuilds from scratch each time the user
 * session or the unread notification count emits. render reads UserSession.current once, then lays
 * out, in order, a large title, a tappable profile card, a section for shops, identity check,
 * notifications and orders, a help section, a sign-out row behind a confirmation dialog, and a
 * footer with the logo and app version. Most rows push a new page; the orders row switches tabs
 * instead.
 */
package com.lorraren.app.features.profile

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorraren.app.R
import com.lorraren.app.base.PageFragment
import com.lorraren.app.core.config.AppConfig
import com.lorraren.app.core.session.UserSession
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.GroupedSection
import com.lorraren.app.design.StatusPillView
import com.lorraren.app.design.col
import com.lorraren.app.design.dpi
import com.lorraren.app.design.style
import com.lorraren.app.features.kyc.KycFragment
import com.lorraren.app.features.main.Tab
import com.lorraren.app.features.main.Tabs
import com.lorraren.app.features.notifications.NotificationStore
import com.lorraren.app.features.notifications.NotificationsFragment
import com.lorraren.app.features.shops.ShopsFragment
import com.lorraren.app.features.support.SupportListFragment
import com.lorraren.app.nav.AppRouter
import com.lorraren.app.nav.push

/** Compte — header profil + KYC + menus + déconnexion. */
class AccountFragment : PageFragment() {

    override val pageName = "profile"
    override fun isRoot() = true
    override val title: String = "Compte"
    override val canvas = false

    /**
     * Narrows the horizontal padding by 4dp on each side relative to whatever it already holds,
     * then wires both data sources to render, which is the only path into render in this class.
     */
    override fun buildPage(savedInstanceState: Bundle?) {
        b.content.setPadding(
            b.content.paddingLeft - requireContext().dpi(4),
            b.content.paddingTop,
            b.content.paddingRight - requireContext().dpi(4),
            b.content.paddingBottom,
        )
        // Re-render whenever the session or the unread count changes.
        UserSession.flow.collectOnView { render() }
        NotificationStore.unread.collectOnView { render() }
    }

    private fun render() {
        val ctx = requireContext()
        val me = UserSession.current
        // Clears the previous build so that repeated renders replace the page instead of appending
        // a second copy below it.
        content.removeAllViews()

        // Grand titre Compte (onglet racine).
        val large = TextView(ctx).apply {
            text = "Compte"
            style(34f, Fonts.bold(ctx), col(ctx, R.color.label), -0.8f)
            setPadding(ctx.dpi(4), 0, 0, 0)
        }
        add(large)

        // Redone on every render because the title view is a new instance each time and the top
        // bar must follow the current one.
        b.topBar.followLargeTitle(b.scroll, large)

        // Carte profil.
        val profile = GroupedSection(ctx)
        val row = LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(ctx.dpi(16), ctx.dpi(14), ctx.dpi(16), ctx.dpi(14))
        }
        // The value 64 serves both as the avatar's layout size in dp and as the size its initials
        // text is scaled from.
        row.addView(AvatarView(ctx).apply { set(me.profilePhotoUrl, me.initials, 64) },
            LinearLayout.LayoutParams(ctx.dpi(64), ctx.dpi(64)))
        val ids = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        ids.addView(TextView(ctx).apply {
            text = me.fullName.ifEmpty { "Mon profil" }
            style(20f, Fonts.semibold(ctx), col(ctx, R.color.label), -0.3f)
        })
        ids.addView(TextView(ctx).apply {
            // Shows the email, falling back to the phone number when the email is empty; if both
            // are empty the line stays blank.
            text = me.email.ifEmpty { me.phone }
            style(13f, Fonts.regular(ctx), col(ctx, R.color.secondary_label))
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply { topMargin = ctx.dpi(3) })
        // The verified pill is added only for an approved KYC state, so every other status leaves
        // the card without it.
        if (me.isKycApproved) {
            ids.addView(StatusPillView(ctx).apply {
                set("Compte verifie", col(ctx, R.color.success), R.drawable.ic_verified)
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = ctx.dpi(6) })
        }
        // A zero width with weight 1 lets the text column take the space left between the 64dp
        // avatar and the 18dp chevron.
        row.addView(ids, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            .apply { marginStart = ctx.dpi(14) })
        row.addView(android.widget.ImageView(ctx).apply {
            setImageResource(R.drawable.ic_chevron_right)
            imageTintList = ColorStateList.valueOf(col(ctx, R.color.tertiary_label))
        }, LinearLayout.LayoutParams(ctx.dpi(18), ctx.dpi(18)))
        // The click handler is attached to the whole row, so tapping anywhere on the card opens
        // profile editing.
        profile.addRow(row) { push(EditProfileFragment()) }
        add(profile.root, 20)

        // Maps the raw KYC status to the row subtitle, for example "submitted" gives "En cours",
        // and any value not listed, including an empty one, gives "A faire".
        val kycSub = when (me.kycStatus) {
            "approved" -> "Verifie"; "reviewing", "submitted" -> "En cours"; "rejected" -> "Refuse"; else -> "A faire"
        }
        val pro = GroupedSection(ctx)
        pro.item(R.drawable.ic_store, col(ctx, R.color.brand), "Mes boutiques") { push(ShopsFragment()) }
        pro.item(R.drawable.ic_badge, col(ctx, R.color.brand), "Verification d'identite", kycSub) { push(KycFragment()) }
        // The badge is the unread count read at render time; it stays current because each change
        // of the count triggers a new render.
        pro.item(R.drawable.ic_bell, col(ctx, R.color.brand), "Notifications",
            badge = NotificationStore.unread.value) { push(NotificationsFragment()) }
        // Switches the main tab rather than pushing a page.
        pro.item(R.drawable.ic_box, col(ctx, R.color.brand), "Mes commandes") { Tabs.select(Tab.ORDERS) }
        add(pro.root, 34)

        val help = GroupedSection(ctx)
        help.item(R.drawable.ic_forum, col(ctx, R.color.brand), "Support client") { push(SupportListFragment()) }
        help.item(R.drawable.ic_help, col(ctx, R.color.brand), "Aide & FAQ") { push(HelpFragment()) }
        help.item(R.drawable.ic_settings, col(ctx, R.color.brand), "Reglages") { push(SettingsFragment()) }
        help.item(R.drawable.ic_article, col(ctx, R.color.brand), "Conditions d'utilisation") { push(TermsFragment()) }
        add(help.root, 34)

        // Déconnexion.
        val out = GroupedSection(ctx)
        out.addRow(TextView(ctx).apply {
            text = "Se deconnecter"
            style(17f, Fonts.medium(ctx), col(ctx, R.color.danger), -0.2f)
            // The !! throws if the drawable cannot be loaded, and mutate keeps the danger tint
            // from affecting other users of the same drawable resource.
            val ic = ctx.getDrawable(R.drawable.ic_logout)!!.mutate()
            ic.setTint(col(ctx, R.color.danger))
            // Bounds are set by hand because setCompoundDrawablesRelative draws the drawable at
            // its existing bounds rather than its intrinsic size.
            ic.setBounds(0, 0, ctx.dpi(20), ctx.dpi(20))
            setCompoundDrawablesRelative(ic, null, null, null)
            compoundDrawablePadding = ctx.dpi(12)
            setPadding(ctx.dpi(16), ctx.dpi(14), ctx.dpi(16), ctx.dpi(14))
        }) {
            // Signing out happens only after the positive button; the negative button has no
            // listener and just dismisses the dialog.
            MaterialAlertDialogBuilder(ctx).setTitle("Se deconnecter ?")
                .setPositiveButton("Se deconnecter") { _, _ -> launch { AppRouter.signOut() } }
                .setNegativeButton("Annuler", null).show()
        }
        add(out.root, 34)

        add(LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL
            addView(android.widget.ImageView(ctx).apply {
                setImageResource(R.drawable.logo_mark); alpha = 0.7f
            }, LinearLayout.LayoutParams(ctx.dpi(26), ctx.dpi(26)))
            addView(TextView(ctx).apply {
                // The footer shows the version string from AppConfig after the app name.
                text = "Lorraren ${AppConfig.appVersion}"
                style(11f, Fonts.medium(ctx), col(ctx, R.color.secondary_label))
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = ctx.dpi(6) })
        }, 20)
    }
}
