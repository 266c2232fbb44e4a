/*
 * Builds a form for creating or editing a seller's shop from a Shop passed in the arguments, then
 * edits a copy of that Shop in place. The map card opens a picker whose callback stores the
 * coordinates, fills city, quarter and address, and redraws the card. Four text fields and a
 * primary switch are read only when the bottom button is pressed. That handler writes the trimmed
 * values back into the shop and then calls ShopService.create or ShopService.update in a
 * coroutine.
 */
package com.lorraren.app.features.shops

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import com.google.android.material.materialswitch.MaterialSwitch
import com.lorraren.app.R
import com.lorraren.app.base.PageFragment
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.Haptics
import com.lorraren.app.design.TextFieldView
import com.lorraren.app.design.col
import com.lorraren.app.design.dpi
import com.lorraren.app.design.pressable
import com.lorraren.app.design.rounded
import com.lorraren.app.design.setLoading
import com.lorraren.app.design.style
import com.lorraren.app.design.map.MapPickerFragment
import com.lorraren.app.nav.pop

/** Création / édition d'une boutique vendeur (adresse : la carte remplit la ville
 *  et le quartier automatiquement). */
class ShopFormFragment : PageFragment() {

    /**
     * Set in onCreate, then changed directly by the map callback and the save handler.
     */
    lateinit var shop: Shop

    /**
     * An empty id marks a new shop; the same test picks the bottom button's label.
     */
    override val title get() = if (shop.id.isEmpty()) "Nouvelle boutique" else "Modifier"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the "shop" argument is missing, so create() is the expected entry
        // point; edits go to the copy rather than the object held in the arguments.
        shop = BundleCompat.getParcelable(requireArguments(), "shop", Shop::class.java)!!.copy()
    }

    override fun buildPage(savedInstanceState: Bundle?) {
        val ctx = requireContext()

        // Carte (placement / position enregistrée)
        val mapCard = LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            background = ctx.rounded(ctx.col(R.color.brand_soft), 22)
            setPadding(ctx.dpi(14), ctx.dpi(14), ctx.dpi(14), ctx.dpi(14))
        }
        // Assigns a lateinit field that renderMapCard reads, so it must be set before the call
        // below.
        mapCardIcon = ImageView(ctx).apply { imageTintList = ColorStateList.valueOf(ctx.col(R.color.brand)) }
        mapCard.addView(mapCardIcon, LinearLayout.LayoutParams(ctx.dpi(24), ctx.dpi(24)))
        val texts = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        mapCardTitle = TextView(ctx); mapCardTitle.style(15f, Fonts.semibold(ctx), ctx.col(R.color.label))
        mapCardSubtitle = TextView(ctx); mapCardSubtitle.style(12f, Fonts.medium(ctx), ctx.col(R.color.secondary_label))
        texts.addView(mapCardTitle); texts.addView(mapCardSubtitle)
        mapCard.addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            .apply { marginStart = ctx.dpi(12) })
        mapCard.addView(ImageView(ctx).apply {
            setImageResource(R.drawable.ic_chevron_right)
            imageTintList = ColorStateList.valueOf(ctx.col(R.color.tertiary_label))
        }, LinearLayout.LayoutParams(ctx.dpi(18), ctx.dpi(18)))
        mapCard.pressable(0.98f)
        add(mapCard, 8)
        // Runs only after all three card views are assigned; calling it earlier would throw on an
        // uninitialized lateinit.
        renderMapCard()

        val label = field("Nom de la boutique", shop.label, R.drawable.ic_store, "Boutique Akwa")
        val city = field("Ville", shop.city ?: "", R.drawable.ic_building, "Douala")
        val quarter = field("Quartier", shop.quarter ?: "", R.drawable.ic_map, "Akwa")
        val address = field("Adresse / repere", shop.address ?: "", R.drawable.ic_location, "Face pharmacie du carrefour")

        mapCard.setOnClickListener {
            // The picker starts at the current coordinates; a null fields value changes only the
            // position and leaves the text fields alone.
            MapPickerFragment.show(this, shop.latitude, shop.longitude) { lat, lng, fields ->
                shop.latitude = lat; shop.longitude = lng
                fields?.let { f ->
                    if (f.city.isNotEmpty()) city.text = f.city
                    if (f.quarter.isNotEmpty()) quarter.text = f.quarter
                    if (f.street.isNotEmpty() && address.text.isEmpty()) address.text = f.street
                }
                renderMapCard()
            }
        }

        val primaryRow = LinearLayout(ctx).apply { gravity = Gravity.CENTER_VERTICAL }
        primaryRow.addView(TextView(ctx).apply {
            text = "Boutique principale"; style(17f, Fonts.regular(ctx), ctx.col(R.color.label), -0.2f)
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val primary = MaterialSwitch(ctx).apply { isChecked = shop.isPrimary }
        primaryRow.addView(primary)
        add(primaryRow, 16)

        // Example: a label of "  " trims to empty, so nothing is saved and the button never enters
        // its loading state.
        bottomButton(if (shop.id.isEmpty()) "Ajouter" else "Enregistrer") { button ->
            shop.label = label.text.trim()
            if (shop.label.isEmpty()) return@bottomButton
            // A blank optional field is stored as null rather than as an empty string.
            shop.city = city.text.trim().ifEmpty { null }
            shop.quarter = quarter.text.trim().ifEmpty { null }
            shop.address = address.text.trim().ifEmpty { null }
            shop.isPrimary = primary.isChecked
            button.setLoading(true)
            launch {
                try {
                    // A new shop is sent whole, while an existing one sends only its payload under
                    // its id.
                    if (shop.id.isEmpty()) ShopService.create(shop) else ShopService.update(shop.id, shop.payload)
                    Haptics.success(button)
                    pop()
                } catch (e: Exception) {
                    // The button is reset only while the view still exists, because the request
                    // may fail after the page is gone.
                    toastError(e); if (hasView) button.setLoading(false)
                }
            }
        }
    }

    private lateinit var mapCardIcon: ImageView
    private lateinit var mapCardTitle: TextView
    private lateinit var mapCardSubtitle: TextView

    /**
     * The single hasLocation test chooses the icon, title and subtitle together.
     */
    private fun renderMapCard() {
        mapCardIcon.setImageResource(if (shop.hasLocation) R.drawable.ic_location else R.drawable.ic_map_fill)
        mapCardTitle.text = if (shop.hasLocation) "Position enregistree" else "Placer sur la carte"
        mapCardSubtitle.text = if (shop.hasLocation) "Touchez pour ajuster" else "Pour que le livreur trouve votre boutique"
    }

    /**
     * Creates a field, adds it to the page with a spacing of 16, and returns it so the save
     * handler can read its text later.
     */
    private fun field(label: String, value: String, icon: Int, hint: String): TextFieldView {
        val ctx = requireContext()
        return TextFieldView(ctx).apply {
            this.label.text = label
            edit.hint = hint
            // Plain text that capitalizes the first letter of each sentence.
            edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            text = value
            setIconRes(icon)
            add(this, 16)
        }
    }

    companion object {
        /**
         * Stores the shop under the "shop" key, which onCreate reads back.
         */
        fun create(shop: Shop) = ShopFormFragment().apply {
            arguments = bundleOf("shop" to shop)
        }
    }
}
