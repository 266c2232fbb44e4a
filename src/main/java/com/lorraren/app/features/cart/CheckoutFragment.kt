/*
 * Runs the checkout screen: a shop picker, a two-option time slot picker and a read-only recap of
 * CartStore, followed by order placement. Each render method clears its container and rebuilds
 * every row from the fragment's fields, so a tap only changes a field and re-renders that one
 * section. Shops load asynchronously after the first render, which shows a skeleton until then.
 * place checks the shop address and phone, creates the order, then opens a confirmation sheet
 * whose button empties the cart and moves to the orders tab. Sessions that cannot write see only a
 * locked panel that leads to KYC.
 */
package com.lorraren.app.features.cart

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.setPadding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.core.session.UserSession
import com.lorraren.app.core.tracking.ActivityTracker
import com.lorraren.app.core.utils.Format
import com.lorraren.app.databinding.FragmentCheckoutBinding
import com.lorraren.app.databinding.SheetOrderPlacedBinding
import com.lorraren.app.design.DashedDividerView
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.Haptics
import com.lorraren.app.design.SkeletonView
import com.lorraren.app.design.StatusPillView
import com.lorraren.app.design.Toasts
import com.lorraren.app.design.col
import com.lorraren.app.design.dpi
import com.lorraren.app.design.gradient
import com.lorraren.app.design.oval
import com.lorraren.app.design.pressable
import com.lorraren.app.design.rounded
import com.lorraren.app.design.setLoading
import com.lorraren.app.design.style
import com.lorraren.app.design.withAlpha
import com.lorraren.app.design.panel
import com.lorraren.app.design.setIconBadge
import com.lorraren.app.features.kyc.KycFragment
import com.lorraren.app.features.main.MainFragment
import com.lorraren.app.features.main.Tab
import com.lorraren.app.features.main.Tabs
import com.lorraren.app.features.orders.OrderRepository
import com.lorraren.app.features.shops.Shop
import com.lorraren.app.features.shops.ShopService
import com.lorraren.app.features.shops.ShopsFragment
import com.lorraren.app.nav.stack
import com.lorraren.app.nav.pop
import com.lorraren.app.nav.push

class CheckoutFragment : BaseFragment<FragmentCheckoutBinding>(FragmentCheckoutBinding::inflate) {
    override val pageName = "checkout"
    /**
     * Stays empty until the load in onBind finishes; loadingShops tells "not loaded yet" apart
     * from "loaded but empty".
     */
    private var shops = listOf<Shop>()
    /**
     * Compared to rows by id in shopRow; place needs it non-null with a non-empty address before
     * it will create an order.
     */
    private var selectedShop: Shop? = null
    private var loadingShops = true
    /**
     * Must equal one of the keys built in renderSlots ("morning" or "afternoon"), otherwise no
     * slot card shows as selected; place reports it with the tracked action.
     */
    private var timeSlot = "morning"

    override fun onBind(savedInstanceState: Bundle?) {
        val ctx = requireContext()
        b.topBar.setTitle("Validation")
        b.topBar.onBack { pop() }
        b.topBar.follow(b.scroll)
        b.content.padTopInset()

        // Both the bottom bar and the scroll content take the larger of the navigation bar or
        // keyboard bottom inset; content gets 90dp extra so its last rows can scroll clear of the
        // bar, which itself gets only 8dp.
        ViewCompat.setOnApplyWindowInsetsListener(b.bottom) { v, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.ime()).bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom + ctx.dpi(8))
            b.content.setPadding(b.content.paddingLeft, b.content.paddingTop, b.content.paddingRight, bottom + ctx.dpi(90))
            insets
        }

        val session = UserSession.current
        // Returning here skips everything below, so no shops are fetched and the place button
        // never gets a listener.
        if (!session.canWrite) {
            b.form.visibility = View.GONE
            b.bottom.visibility = View.GONE
            b.locked.visibility = View.VISIBLE
            b.locked.set(R.drawable.ic_shield_lock, "Verification KYC requise", "Votre compte doit etre verifie pour passer une commande.", "Verifier mon identite") { Tabs.open(KycFragment(), Tab.ACCOUNT) }
            return
        }

        // Only prefills the phone; the user may edit it, and place reads the trimmed text at tap
        // time.
        b.phone.setText(session.phone)

        listOf(b.step1, b.step2, b.step3, b.step4).forEach { step ->
            step.background = ctx.oval(ctx.col(R.color.brand))
        }
        b.recap.background = ctx.panel(22)
        b.payment.background = ctx.panel(22)
        b.paymentIcon.setIconBadge(R.drawable.ic_cash, ctx.col(R.color.success))

        // These run before the shop load, so renderShops draws the skeleton because loadingShops
        // is still true.
        renderShops()
        renderSlots()
        renderRecap()

        b.place.setOnClickListener { place() }

        launch {
            // A failing ShopService.list is turned into an empty list, so the screen shows the
            // add-shop button instead of an error.
            shops = runCatching { ShopService.list() }.getOrDefault(emptyList())
            // Keeps an existing selection; otherwise it picks the primary shop, then the first
            // shop, and stays null when the list is empty.
            selectedShop = selectedShop ?: shops.firstOrNull { it.isPrimary } ?: shops.firstOrNull()
            loadingShops = false
            // The coroutine may resume after the view is gone, so rendering is skipped then; the
            // fields are still updated.
            if (hasView) renderShops()
        }
    }

    /**
     * Draws exactly one of three states: a 72dp skeleton while loading, a single add-shop button
     * when the list is empty, or one row per shop.
     */
    private fun renderShops() {
        val ctx = requireContext()
        b.shops.removeAllViews()
        if (loadingShops) {
            b.shops.addView(
                SkeletonView(ctx).apply { radius = ctx.dpi(16).toFloat() },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ctx.dpi(72)),
            )
            return
        }
        if (shops.isEmpty()) {
            b.shops.addView(MaterialButton(ctx, null, 0).apply {
                text = "Ajouter une boutique"
                setIconResource(R.drawable.ic_plus)
                iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
                iconTint = ColorStateList.valueOf(ctx.col(R.color.brand))
                backgroundTintList = ColorStateList.valueOf(ctx.col(R.color.brand_soft))
                setTextColor(ctx.col(R.color.brand)); isAllCaps = false; cornerRadius = ctx.dpi(14)
                insetTop = 0; insetBottom = 0
                style(17f, Fonts.semibold(ctx), ctx.col(R.color.brand))
                // Opens the shop list screen; this method does not reload shops itself.
                setOnClickListener { this@CheckoutFragment.push(ShopsFragment()) }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ctx.dpi(54)))
            return
        }
        shops.forEachIndexed { idx, shop ->
            val row = shopRow(shop)
            // Only rows after the first get the 10dp top margin, so spacing sits between rows and
            // not above the list.
            b.shops.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { if (idx > 0) topMargin = ctx.dpi(10) })
        }
    }

    private fun shopRow(shop: Shop): View {
        val ctx = requireContext()
        // Matching by id rather than by instance keeps the highlight correct even if the list
        // holds new Shop objects.
        val on = selectedShop?.id == shop.id
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            // The selected row gets a 2-wide brand border, the others a 1-wide hairline border.
            setPadding(ctx.dpi(14)); background = ctx.rounded(ctx.col(R.color.card), 22, if (on) ctx.col(R.color.brand) else ctx.col(R.color.hairline), if (on) 2 else 1)
            addView(android.widget.ImageView(ctx).apply {
                setImageResource(R.drawable.ic_store); imageTintList = ColorStateList.valueOf(ctx.col(if (on) R.color.on_brand else R.color.brand))
                background = ctx.oval(ctx.col(if (on) R.color.brand else R.color.brand_soft)); setPadding(ctx.dpi(13))
            }, LinearLayout.LayoutParams(ctx.dpi(46), ctx.dpi(46)).apply { marginEnd = ctx.dpi(12) })
            addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                addView(LinearLayout(ctx).apply {
                    orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                    addView(TextView(ctx).apply { text = shop.label; style(15f, Fonts.semibold(ctx), ctx.col(R.color.label)) })
                    if (shop.isPrimary) addView(StatusPillView(ctx).apply { set("Principale", ctx.col(R.color.brand)) }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { marginStart = ctx.dpi(6) })
                })
                // A shop with an empty address still shows a placeholder, but place refuses to
                // order with it.
                addView(TextView(ctx).apply { text = shop.fullAddress.ifEmpty { "Adresse non renseignee" }; style(12f, Fonts.medium(ctx), ctx.col(R.color.secondary_label)); maxLines = 2 },
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = ctx.dpi(2) })
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(android.widget.ImageView(ctx).apply {
                setImageResource(if (on) R.drawable.ic_check_circle else R.drawable.ic_circle)
                imageTintList = ColorStateList.valueOf(ctx.col(if (on) R.color.brand else R.color.tertiary_label))
            }, LinearLayout.LayoutParams(ctx.dpi(24), ctx.dpi(24)))
            pressable(0.98f)
            // The whole list is rebuilt so that the previously selected row also loses its
            // highlight.
            setOnClickListener { Haptics.selection(it); selectedShop = shop; renderShops() }
        }
    }

    /**
     * Each slot is a Triple of key, title and hours paired with an icon; the lambda destructures
     * the pair and then the Triple.
     */
    private fun renderSlots() {
        val ctx = requireContext()
        b.slots.removeAllViews()
        val slots = listOf(
            Triple("morning", "Matin", "8h - 12h") to R.drawable.ic_sunrise,
            Triple("afternoon", "Apres-midi", "13h - 18h") to R.drawable.ic_sun,
        )
        slots.forEachIndexed { index, (slot, icon) ->
            val (key, title, hours) = slot
            val selected = timeSlot == key
            b.slots.addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL; setPadding(ctx.dpi(14))
                background = ctx.rounded(ctx.col(if (selected) R.color.brand_soft else R.color.card), 22, if (selected) ctx.col(R.color.brand) else ctx.col(R.color.hairline), if (selected) 2 else 1)
                addView(LinearLayout(ctx).apply {
                    orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                    addView(android.widget.ImageView(ctx).apply {
                        setImageResource(icon); imageTintList = ColorStateList.valueOf(ctx.col(R.color.gold))
                        background = ctx.oval(ctx.col(R.color.card)); setPadding(ctx.dpi(9))
                    }, LinearLayout.LayoutParams(ctx.dpi(38), ctx.dpi(38)))
                    // A zero-width spacer with weight 1 pushes the check icon to the far end of
                    // the header.
                    addView(View(ctx), LinearLayout.LayoutParams(0, 1, 1f))
                    addView(android.widget.ImageView(ctx).apply {
                        setImageResource(if (selected) R.drawable.ic_check_circle else R.drawable.ic_circle)
                        imageTintList = ColorStateList.valueOf(ctx.col(if (selected) R.color.brand else R.color.tertiary_label))
                    }, LinearLayout.LayoutParams(ctx.dpi(22), ctx.dpi(22)))
                })
                addView(TextView(ctx).apply { text = title; style(17f, Fonts.semibold(ctx), ctx.col(R.color.label), tracking = -0.2f) }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = ctx.dpi(10) })
                addView(TextView(ctx).apply { text = hours; style(12f, Fonts.medium(ctx), ctx.col(R.color.secondary_label)) },
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { topMargin = ctx.dpi(2) })
                pressable(0.97f)
                // Same pattern as shop rows: store the key, then rebuild both cards so only one
                // looks selected.
                setOnClickListener { Haptics.selection(it); timeSlot = key; renderSlots() }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                if (index > 0) marginStart = ctx.dpi(10)
            })
        }
    }

    /**
     * Called once from onBind, so the recap reflects CartStore as it was then; rows go item lines,
     * dashed divider, delivery, total.
     */
    private fun renderRecap() {
        val ctx = requireContext()
        b.recap.removeAllViews()
        CartStore.list.forEach { item ->
            ctx.renderRecapRow(
                label = TextView(ctx).apply {
                    // The colour and typeface spans are set over the quantity prefix, 0 to its
                    // length at that moment, before the product name is appended; for quantity 2
                    // that is "2×" followed by two spaces.
                    text = SpannableStringBuilder("${item.quantity}\u00d7  ").apply {
                        setSpan(ForegroundColorSpan(ctx.col(R.color.brand)), 0, length, 0)
                        setSpan(TypefaceSpan(Fonts.semibold(ctx)), 0, length, 0)
                        append(item.productName)
                    }
                    style(15f, Fonts.regular(ctx), ctx.col(R.color.label)); maxLines = 1; ellipsize = TextUtils.TruncateAt.END
                },
                value = TextView(ctx).apply { text = Format.fcfa(item.totalPrice); style(15f, Fonts.medium(ctx), ctx.col(R.color.label)) },
            )
        }
        b.recap.addView(DashedDividerView(ctx), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = ctx.dpi(12); bottomMargin = ctx.dpi(2)
        })
        // Delivery is a fixed "Offerte" label; the total below comes only from CartStore.total.
        ctx.renderRecapRow(
            label = TextView(ctx).apply { text = "Livraison"; style(15f, Fonts.regular(ctx), ctx.col(R.color.secondary_label)) },
            value = TextView(ctx).apply { text = "Offerte"; style(15f, Fonts.semibold(ctx), ctx.col(R.color.success)) },
        )
        ctx.renderRecapRow(
            label = TextView(ctx).apply { text = "Total"; style(17f, Fonts.semibold(ctx), ctx.col(R.color.label)) },
            value = TextView(ctx).apply { text = Format.fcfa(CartStore.total); style(26f, Fonts.bold(ctx), ctx.col(R.color.label), tracking = -0.8f) },
        )
    }

    // The top margin only applies when the recap already holds a view.
    private fun Context.renderRecapRow(label: TextView, value: TextView, top: Int = 10): LinearLayout {
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            addView(label, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(value)
        }
        // Although the receiver is a Context, the row is added to the fragment's recap container;
        // the first item row gets no margin, while later rows, including the delivery row after
        // the divider, get 10dp.
        b.recap.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            if (b.recap.childCount > 0) topMargin = dpi(top)
        })
        return row
    }

    /**
     * Checks run in order, shop address first, then phone; each failure shows a toast and returns
     * before any loading state is set.
     */
    private fun place() {
        val shop = selectedShop
        if (shop == null || shop.fullAddress.isEmpty()) {
            Toasts.error(activity, "Veuillez saisir une adresse de livraison"); return
        }
        val phone = b.phone.text.toString().trim()
        if (phone.isEmpty()) { Toasts.error(activity, "Veuillez saisir un numero de telephone"); return }
        val session = UserSession.current
        // The button stays in its loading state until the finally block, covering both success and
        // failure.
        b.place.setLoading(true)
        launch {
            try {
                // Sends the cart, the session name and email, the typed phone and the selected
                // shop's address and coordinates; the returned id feeds both tracking and the
                // sheet.
                val orderId = OrderRepository.create(
                    CartStore.list, session.fullName, phone, shop.fullAddress, session.email,
                    shop.latitude, shop.longitude,
                )
                // Reads CartStore.total while the cart is still full, since it is only cleared
                // from the sheet's button.
                ActivityTracker.trackAction("place_order", orderId, mapOf("total" to CartStore.total, "timeSlot" to timeSlot))
                Haptics.success(b.place)
                showPlaced(orderId)
            } catch (e: Exception) {
                toastError(e)
            } finally {
                // The view may be destroyed by the time the request ends, so the button is only
                // reset when it still exists.
                if (hasView) b.place.setLoading(false)
            }
        }
    }

    private fun showPlaced(orderId: String) {
        val ctx = requireContext()
        val dialog = BottomSheetDialog(ctx)
        val v = SheetOrderPlacedBinding.inflate(layoutInflater)
        v.ring.background = ctx.oval(Color.TRANSPARENT, ctx.col(R.color.success).withAlpha(0.12f))
        v.halo.background = ctx.oval(ctx.col(R.color.success).withAlpha(0.1f))
        v.check.background = ctx.gradient(intArrayOf(ctx.col(R.color.success).withAlpha(0.8f), ctx.col(R.color.success)), 999)
        // Uses the first six characters of the id in upper case, so "a1b2c3d4" becomes
        // "TAF-A1B2C3"; a shorter id is used whole.
        v.message.text = "Commande TAF-${orderId.take(6).uppercase()}. Nous la preparons, vous serez notifie a chaque etape."
        // The halo grows from 40% and the check from 50% to full size over 500ms each, with the
        // check starting 100ms later and overshooting more.
        v.halo.scaleX = 0.4f; v.halo.scaleY = 0.4f
        v.halo.animate().scaleX(1f).scaleY(1f).setDuration(500).setInterpolator(OvershootInterpolator(1.6f)).start()
        v.check.scaleX = 0.5f; v.check.scaleY = 0.5f
        v.check.animate().scaleX(1f).scaleY(1f).setDuration(500).setStartDelay(100).setInterpolator(OvershootInterpolator(2.2f)).start()
        // Not cancelable, so the track button is the only way out and the cart clearing below
        // always runs when the sheet closes.
        dialog.setContentView(v.root); dialog.setCancelable(false)
        v.track.setOnClickListener {
            dialog.dismiss()
            // The cart is emptied only here, after a successful order, not when creation returns.
            CartStore.clear()
            // Both navigation steps are null-safe: with no stack or no current main fragment, that
            // step is simply skipped.
            stack?.popToRoot()
            MainFragment.current?.get()?.select(Tab.ORDERS)
        }
        dialog.show()
    }
}
