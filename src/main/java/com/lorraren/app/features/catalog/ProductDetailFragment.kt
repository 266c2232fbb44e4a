/*
 * Shows one catalog product and lets the user pick variants and a quantity, then add it to the
 * cart. onBind reads the product from the arguments and wires the listeners, then calls render to
 * build every section. render, renderPrice, renderQuantity and renderVariants rebuild their views
 * from the shared state held in product, selected and quantity. refresh loads fresh product data
 * in a coroutine and renders again, then fills the similar-products row. Cart changes come from
 * the CartStore flow and update the bag badge and the buy-bar label.
 */
package com.lorraren.app.features.catalog

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.core.tracking.ActivityTracker
import com.lorraren.app.core.utils.Format
import com.lorraren.app.databinding.FragmentProductBinding
import com.lorraren.app.design.FlowLayout
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.Haptics
import com.lorraren.app.design.Toasts
import com.lorraren.app.design.capsule
import com.lorraren.app.design.col
import com.lorraren.app.design.dpi
import com.lorraren.app.design.eyebrow
import com.lorraren.app.design.glass
import com.lorraren.app.design.icon
import com.lorraren.app.design.iconBadge
import com.lorraren.app.design.oval
import com.lorraren.app.design.panel
import com.lorraren.app.design.pressable
import com.lorraren.app.design.propertyRow
import com.lorraren.app.design.rounded
import com.lorraren.app.design.style
import com.lorraren.app.design.tag
import com.lorraren.app.design.withAlpha
import com.lorraren.app.features.cart.CartItem
import com.lorraren.app.features.cart.CartStore
import com.lorraren.app.features.main.Tab
import com.lorraren.app.features.main.Tabs
import com.lorraren.app.nav.pop
import com.lorraren.app.nav.push

import kotlinx.coroutines.delay

/**
 * Product detail screen: image gallery, variants, quantity presets and a
 * buy bar that adds the product to the cart.
 */
class ProductDetailFragment : BaseFragment<FragmentProductBinding>(FragmentProductBinding::inflate) {

    /**
     * Reads product, so it is valid only after onBind has set it from the arguments.
     */
    override val pageName: String get() = "product_${product.id}"

    private lateinit var product: Product
    /**
     * Holds one chosen variant per group type, such as "size" or "color". render fills only the
     * types that have no choice yet, so user picks survive a re-render. Swatch and tile clicks
     * replace entries.
     */
    private val selected = mutableMapOf<String, ProductVariant>()
    /**
     * Starts from the cart quantity, or 1. The minus button never takes it below 1.
     */
    private var quantity = 1
    /**
     * Tracks whether the description is shown in full; it is toggled by the "Lire la suite"
     * button.
     */
    private var expanded = false

    /**
     * Queried from CartStore on every read, so it reflects the cart as it is at call time.
     */
    private val inCart get() = CartStore.quantity(product.id)
    /**
     * Adds every selected variant's price modifier to the base price. Example: a base of 1000 with
     * a size at +200 and a colour at -50 gives 1150.
     */
    private val unitPrice: Double
        get() = product.price + selected.values.sumOf { it.priceModifier }

    /**
     * Scroll offset in pixels past which the top bar counts as collapsed.
     */
    private val galleryHeight get() = requireContext().dpi(340)

    /** Non-empty image URLs of the product, or its main image when there are none. */
    private val gallery: List<String>
        get() = product.images.map { it.url }.filter { it.isNotEmpty() }.ifEmpty { listOf(product.imageUrl) }

    /**
     * The order matters: the product must be read first, because the listeners and every render
     * step depend on it. The first render uses the argument copy, and the launched refresh
     * replaces it later.
     */
    override fun onBind(savedInstanceState: Bundle?) {
        // The non-null assertion throws if the fragment was not built through create, which stores
        // the product under ARG_PRODUCT.
        product = BundleCompat.getParcelable(requireArguments(), ARG_PRODUCT, Product::class.java)!!
        // If the cart already holds 3, the stepper opens at 3; if the cart holds none, it opens at
        // 1.
        quantity = CartStore.quantity(product.id).coerceAtLeast(1)

        val ctx = requireContext()
        b.content.padTopInset()
        // Gallery card.
        b.galleryFrame.background = ctx.rounded(ctx.col(R.color.card), 28, ctx.col(R.color.hairline))
        // Clipping to the rounded background keeps gallery images inside the 28dp corners.
        b.galleryFrame.clipToOutline = true
        // The counter sits over the images, so it gets a half-transparent black capsule.
        b.counter.background = ctx.capsule(Color.BLACK.withAlpha(0.5f))
        b.aboutPanel.background = ctx.panel(18)
        b.properties.background = ctx.panel(18)
        b.buyBar.background = ctx.glass(999)
        b.stepper.background = ctx.capsule(ctx.col(R.color.fill))

        b.top.setBackgroundColor(ctx.col(R.color.canvas))
        // Pads the top bar by the status-bar height plus 4dp. The insets are returned unconsumed,
        // so the buy-bar listener still receives them.
        ViewCompat.setOnApplyWindowInsetsListener(b.top) { v, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top + ctx.dpi(4)
            v.setPadding(v.paddingLeft, top, v.paddingRight, v.paddingBottom)
            insets
        }
        // Lift the buy bar above the navigation bar and keep the content clear of it.
        ViewCompat.setOnApplyWindowInsetsListener(b.buyBar) { v, insets ->
            (v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom + ctx.dpi(4)
            // The scroll view's bottom padding equals the navigation bar plus 90dp. This lets the
            // last content scroll out from under the floating buy bar.
            val clearance = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom + ctx.dpi(90)
            b.scroll.setPadding(b.scroll.paddingLeft, b.scroll.paddingTop, b.scroll.paddingRight, clearance)
            insets
        }

        b.back.setOnClickListener { pop() }
        // Shares plain text with the name and formatted price through a chooser that has no title.
        b.share.setOnClickListener {
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, "${product.name} - ${Format.fcfa(product.price)} sur Lorraren")
            }
            startActivity(Intent.createChooser(send, null))
        }
        b.bag.setOnClickListener { Tabs.select(Tab.CART) }
        // Runs on every change to the cart items. It refreshes the bag badge and the buy-bar
        // label, which switches between "Ajouter" and "Mettre a jour".
        CartStore.items.collectOnView { b.bag.setBadge(CartStore.totalQuantity); renderBuyBar() }

        // Pin the title once the gallery has scrolled out of view.
        b.scroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            val collapsed = scrollY > galleryHeight
            // A new fade animation starts on every scroll event; the alpha target depends only on
            // whether scrollY is past galleryHeight.
            b.topTitle.animate().alpha(if (collapsed) 1f else 0f).setDuration(200).start()
            // When collapsed, the canvas layer is inset 1px at the bottom over a hairline-coloured
            // layer. This leaves a 1px divider line under the bar.
            b.top.background =
                if (collapsed) LayerDrawable(
                    arrayOf(
                        ColorDrawable(ctx.col(R.color.hairline)),
                        InsetDrawable(ColorDrawable(ctx.col(R.color.canvas)), 0, 0, 0, 1),
                    ),
                )
                else ColorDrawable(ctx.col(R.color.canvas))
        })

        // Does nothing at 1, so the quantity stays at least 1. The plus button has no upper bound.
        b.minus.setOnClickListener { if (quantity > 1) { Haptics.tap(it); quantity--; renderQuantity() } }
        b.plus.setOnClickListener { Haptics.tap(it); quantity++; renderQuantity() }
        pressable(b.minus, 0.85f)
        pressable(b.plus, 0.85f)
        b.add.setOnClickListener { addToCart() }

        // The similar row scrolls sideways with 14dp gaps; its adapter is created with the
        // fragment, before any view exists.
        b.similar.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
        b.similar.addItemDecoration(RowSpacing(ctx.dpi(14)))
        b.similar.adapter = similarAdapter

        // Switches between a 4-line clamp and no limit, and flips the button text to match.
        b.more.setOnClickListener {
            expanded = !expanded
            b.description.maxLines = if (expanded) Int.MAX_VALUE else 4
            b.more.text = if (expanded) "Voir moins" else "Lire la suite"
        }

        render()
        // The reload runs after the first render, so the screen shows the argument data at once
        // and updates when the fresh product arrives.
        launch { refresh() }
    }

    // -- Rendering -----------------------------------------------------------

    private fun render() {
        // Rebuilds every product section from product. It is called once from onBind and again
        // from refresh after a reload. Lists of views are cleared before they are refilled, so
        // repeated calls do not duplicate rows.
        val ctx = requireContext()
        val p = product

        b.topTitle.text = p.name
        // The adapter reads the gallery on every call.
        b.gallery.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = gallery.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    // The 36dp padding keeps each full-page image away from the card edges, with
                    // FIT_CENTER showing it whole.
                    setPadding(ctx.dpi(36), ctx.dpi(36), ctx.dpi(36), ctx.dpi(36))
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as ImageView).loadProduct(gallery[position])
            }
        }
        // Each page change rebuilds the counter and thumbnails for the new index.
        b.gallery.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = renderThumbs(position)
        })
        // Draws the thumbnails and counter for the first page before any swipe happens.
        renderThumbs(0)

        // Flag.
        when {
            // A discount takes priority over best-seller. A product with a 15% discount that is
            // also a best-seller shows "-15%".
            p.discountPercent != null -> flag("-${p.discountPercent}%", ctx.col(R.color.danger), Color.WHITE, null)
            p.isBestSeller -> flag("Top vente", ctx.col(R.color.gold), ctx.col(R.color.on_gold), R.drawable.ic_flame)
            else -> b.flag.visibility = View.GONE
        }

        // The brand eyebrow appears only when a brand exists.
        b.brand.visibility = if (p.brand != null) View.VISIBLE else View.GONE
        p.brand?.let { b.brand.eyebrow("par $it", ctx.col(R.color.brand)) }
        b.name.text = p.name

        b.tags.removeAllViews()
        // Holds a colour resource id, which is resolved to a colour only when the tag view is
        // built.
        data class Badge(val label: String, val color: Int, val icon: Int)
        val badges = buildList {
            if (p.isNew) add(Badge("Nouveau", R.color.info, R.drawable.ic_sparkles))
            // "Promo" appears for either the promo flag or any discount, so a discounted product
            // always gets it.
            if (p.isPromo || p.discountPercent != null) add(Badge("Promo", R.color.danger, R.drawable.ic_tag))
            if (p.isBestSeller) add(Badge("Top vente", R.color.gold_deep, R.drawable.ic_flame))
            // The rating uses one decimal in the default locale, so 4.5 can appear as "4.5" or
            // "4,5".
            if (p.rating > 0) add(Badge(String.format("%.1f", p.rating), R.color.gold_deep, R.drawable.ic_star))
        }
        b.tags.visibility = if (badges.isNotEmpty()) View.VISIBLE else View.GONE
        badges.forEachIndexed { i, badge ->
            b.tags.addView(
                ctx.tag(badge.label, ctx.col(badge.color), badge.icon),
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ctx.dpi(24)).apply {
                    // Only tags after the first get a 6dp start margin, which leaves gaps between
                    // tags and none before the first.
                    if (i > 0) marginStart = ctx.dpi(6)
                },
            )
        }

        // A unit of "kg" becomes "/ kg"; a null unit leaves the text empty.
        b.priceUnit.text = p.unit?.let { "/ $it" }.orEmpty()
        // The struck-through original price shows only when it exceeds the current price. Its text
        // is still set when lower, but it stays hidden.
        b.original.visibility = if (p.originalPrice != null && p.originalPrice > p.price) View.VISIBLE else View.GONE
        p.originalPrice?.let {
            b.original.text = Format.fcfa(it)
            b.original.paintFlags = b.original.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // The stock label follows these rules: unavailable or zero stock gives "Rupture", a stock
        // below 10 gives the low-stock text with the count (for example "Stock faible · 4"), and
        // anything else gives "En stock".
        val (stockText, stockColor) = when {
            !p.isAvailable || p.stockQuantity == 0 -> "Rupture" to R.color.danger
            p.stockQuantity < 10 -> "Stock faible · ${p.stockQuantity}" to R.color.gold_deep
            else -> "En stock" to R.color.success
        }
        val sc = ctx.col(stockColor)
        b.stock.text = stockText
        b.stock.setTextColor(sc)
        // The capsule uses the same status colour at 10% alpha, and a 7dp dot of full colour sits
        // before the text.
        b.stock.background = ctx.capsule(sc.withAlpha(0.10f))
        b.stock.setCompoundDrawablesRelative(ctx.oval(sc).apply { setBounds(0, 0, ctx.dpi(7), ctx.dpi(7)) }, null, null, null)

        // Default selections.
        p.variants.forEach { group ->
            if (selected[group.type] == null) {
                // Prefers the item flagged isDefault and falls back to the first item. A group
                // with no items gets no entry.
                group.items.firstOrNull { it.isDefault }?.let { selected[group.type] = it }
                    ?: group.items.firstOrNull()?.let { selected[group.type] = it }
            }
        }
        renderVariants()

        // Properties.
        b.properties.removeAllViews()
        // Missing brand or unit values display as a dash, and the unit is capitalised, so "sac"
        // becomes "Sac".
        b.properties.addView(ctx.propertyRow(R.drawable.ic_verified, "Marque", p.brand ?: "—"))
        b.properties.addView(ctx.propertyRow(R.drawable.ic_box_outline, "Conditionnement", p.unit?.replaceFirstChar { it.uppercase() } ?: "—"))
        // The Stock row's trailing flag is true only when a barcode row will follow it.
        b.properties.addView(ctx.propertyRow(
            R.drawable.ic_inventory, "Stock",
            if (p.isAvailable) "${p.stockQuantity} disponibles" else "Indisponible",
            p.barcode != null,
        ))
        p.barcode?.let { b.properties.addView(ctx.propertyRow(R.drawable.ic_barcode, "Code-barres", it, false, true)) }

        // Description.
        b.about.visibility = if (p.description.isNotEmpty()) View.VISIBLE else View.GONE
        b.description.text = p.description
        // "Lire la suite" appears only for descriptions longer than 180 characters; shorter text
        // is never clamped by the toggle.
        b.more.visibility = if (p.description.length > 180) View.VISIBLE else View.GONE

        // Trust row.
        b.perks.removeAllViews()
        // Each perk cell takes an equal share of the row width (weight 1). The margin check reads
        // childCount before the cell is added, so every cell except the first gets an 8dp gap.
        fun perk(icon: Int, color: Int, title: String) {
            val cell = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                background = ctx.panel(18)
                setPadding(ctx.dpi(6), ctx.dpi(14), ctx.dpi(6), ctx.dpi(14))
                addView(ctx.iconBadge(icon, ctx.col(color), 38))
                addView(TextView(ctx).apply {
                    text = title
                    style(12f, Fonts.semibold(ctx), ctx.col(R.color.label))
                    gravity = Gravity.CENTER
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply { topMargin = ctx.dpi(8) })
            }
            b.perks.addView(cell, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                if (b.perks.childCount > 0) marginStart = ctx.dpi(8)
            })
        }
        perk(R.drawable.ic_truck, R.color.brand, "Livre le\njour meme")
        perk(R.drawable.ic_cash, R.color.gold_deep, "Paiement a\nla livraison")
        perk(R.drawable.ic_verified_user, R.color.success, "Produit\nauthentique")

        // Both calls end by rebuilding the presets and the buy bar, which depend on the unit price
        // and the quantity.
        renderPrice()
        renderQuantity()
    }

    /**
     * Tints the optional icon to the text colour at 12dp. Passing a null icon clears any icon left
     * by an earlier render.
     */
    private fun flag(text: String, fill: Int, fg: Int, icon: Int?) {
        val c = requireContext()
        b.flag.visibility = View.VISIBLE
        b.flag.text = text
        b.flag.setTextColor(fg)
        b.flag.background = c.capsule(fill)
        b.flag.setCompoundDrawablesRelative(
            if (icon != null) c.icon(icon).apply { setTint(fg); setBounds(0, 0, c.dpi(12), c.dpi(12)) } else null,
            null, null, null,
        )
    }

    /**
     * Updates the "n/total" counter; for example, index 1 of 5 images shows "2/5". With a single
     * image, the counter and thumbnails are hidden and nothing else runs.
     */
    private fun renderThumbs(index: Int) {
        val ctx = requireContext()
        val urls = gallery
        b.counter.visibility = if (urls.size > 1) View.VISIBLE else View.GONE
        b.counter.text = "${index + 1}/${urls.size}"
        b.thumbs.visibility = if (urls.size > 1) View.VISIBLE else View.GONE
        if (urls.size <= 1) return

        // The layout manager and spacing are set once, guarded by the null check, so repeated page
        // changes do not stack decorations.
        if (b.thumbs.layoutManager == null) {
            b.thumbs.layoutManager = LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false)
            b.thumbs.addItemDecoration(RowSpacing(ctx.dpi(8)))
        }
        // A new adapter is built on each call, capturing this call's url list.
        b.thumbs.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = urls.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(ctx.dpi(58), ctx.dpi(58))
                    setPadding(ctx.dpi(6), ctx.dpi(6), ctx.dpi(6), ctx.dpi(6))
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val iv = holder.itemView as ImageView
                // The highlight follows the pager's current item, not the index argument, so a tap
                // re-binds correctly after notifyDataSetChanged.
                val on = position == b.gallery.currentItem
                // The selected thumbnail gets a 2px brand border at full opacity; the others get a
                // 1px hairline border at 60% opacity.
                iv.background = ctx.rounded(ctx.col(R.color.card), 14, ctx.col(if (on) R.color.brand else R.color.hairline), if (on) 2 else 1)
                iv.alpha = if (on) 1f else 0.6f
                iv.loadProduct(urls[position])
                iv.setOnClickListener {
                    Haptics.selection(it)
                    // Moving the pager also fires onPageSelected, which runs renderThumbs for the
                    // new page.
                    b.gallery.currentItem = position
                    notifyDataSetChanged()
                }
            }
        }
        // Keeps the current thumbnail scrolled into view.
        b.thumbs.scrollToPosition(index)
    }

    /**
     * Clears and rebuilds every variant group. Each group gets a header that shows its title and
     * the chosen item's name, followed by a wrapping grid. It runs again after every selection so
     * that highlights move.
     */
    private fun renderVariants() {
        val ctx = requireContext()
        b.variants.removeAllViews()
        product.variants.forEach { group ->
            val section = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }

            section.addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(TextView(ctx).apply {
                    text = group.type.variantTitle()
                    style(17f, Fonts.semibold(ctx), ctx.col(R.color.label), -0.2f)
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(TextView(ctx).apply {
                    text = selected[group.type]?.displayName.orEmpty()
                    style(15f, Fonts.medium(ctx), ctx.col(R.color.brand))
                })
            })

            section.addView(FlowLayout(ctx).apply {
                // Colour groups use round swatches with 12dp spacing; every other type uses text
                // tiles with 8dp spacing.
                spacing = ctx.dpi(if (group.type == "color") 12 else 8)
                group.items.forEach { v ->
                    addView(if (group.type == "color") swatch(group.type, v) else variantTile(group.type, v))
                }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = ctx.dpi(12) })

            b.variants.addView(section, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = ctx.dpi(24) })
        }
    }

    /**
     * Matches the selection by id. The chosen swatch gets a 2px brand ring and a white check mark.
     */
    private fun swatch(type: String, v: ProductVariant): View {
        val ctx = requireContext()
        val on = selected[type]?.id == v.id
        // Any leading "#" in meta is stripped before one is added, so "FF0000" and "#FF0000" parse
        // the same. A null meta uses a fixed fallback hex, and an unparseable value falls back to
        // light grey.
        val color = runCatching { Color.parseColor("#${v.meta?.removePrefix("#") ?: "CCCCCC"}") }.getOrDefault(Color.LTGRAY)
        return FrameLayout(ctx).apply {
            setPadding(ctx.dpi(4), ctx.dpi(4), ctx.dpi(4), ctx.dpi(4))
            background = if (on) ctx.oval(Color.TRANSPARENT, ctx.col(R.color.brand), 2) else null
            addView(FrameLayout(ctx).apply {
                background = ctx.oval(color, Color.BLACK.withAlpha(0.08f))
                if (on) addView(
                    ImageView(ctx).apply { setImageResource(R.drawable.ic_check); imageTintList = ColorStateList.valueOf(Color.WHITE) },
                    FrameLayout.LayoutParams(ctx.dpi(16), ctx.dpi(16), Gravity.CENTER),
                )
            }, FrameLayout.LayoutParams(ctx.dpi(36), ctx.dpi(36)))
            contentDescription = v.displayName
            pressable(this, 0.88f)
            // A pick changes unitPrice, so the price is re-rendered as well as the variants.
            setOnClickListener { Haptics.selection(it); selected[type] = v; renderVariants(); renderPrice() }
        }
    }

    /**
     * A pill tile showing the variant name and, when nonzero, its signed price modifier.
     */
    private fun variantTile(type: String, v: ProductVariant): View {
        val ctx = requireContext()
        val on = selected[type]?.id == v.id
        // A tile counts as out of stock only at zero stock and when it is not the default, so a
        // default variant is never disabled.
        val out = v.stockQuantity == 0 && !v.isDefault
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            minimumHeight = ctx.dpi(48)
            setPadding(ctx.dpi(18), ctx.dpi(6), ctx.dpi(18), ctx.dpi(6))
            background = ctx.rounded(
                ctx.col(if (on) R.color.brand_soft else R.color.card), 999,
                ctx.col(if (on) R.color.brand else R.color.hairline), if (on) 1.5f else 1,
            )
            addView(TextView(ctx).apply {
                text = v.displayName
                style(15f, Fonts.semibold(ctx), ctx.col(if (out) R.color.tertiary_label else R.color.label))
            })
            if (v.priceModifier != 0.0) addView(TextView(ctx).apply {
                // A positive modifier gets an explicit "+", so 500 reads as "+" followed by the
                // formatted 500. A negative modifier relies on Format for its sign.
                text = (if (v.priceModifier > 0) "+" else "") + Format.fcfa(v.priceModifier)
                style(11f, Fonts.medium(ctx), ctx.col(if (on) R.color.brand else R.color.secondary_label))
            })
            // Out-of-stock tiles are dimmed and disabled, and the click handler also returns early
            // for them.
            if (out) { alpha = 0.6f; isEnabled = false }
            pressable(this, 0.95f)
            setOnClickListener {
                if (out) return@setOnClickListener
                Haptics.selection(it)
                selected[type] = v
                renderVariants()
                renderPrice()
            }
        }
    }

    /**
     * The preset totals and the buy-bar total both multiply unitPrice, so both are rebuilt
     * whenever the price changes.
     */
    private fun renderPrice() {
        b.price.text = Format.fcfa(unitPrice)
        renderPresets()
        renderBuyBar()
    }

    private fun renderQuantity() {
        val ctx = requireContext()
        b.qty.text = "$quantity"
        // Adds "s" above 1, so 3 with unit "sac" reads "3 sacs". A null unit falls back to
        // "unite".
        b.qtyLabel.text = "$quantity ${product.unit ?: "unite"}${if (quantity > 1) "s" else ""}"
        // The minus icon is dimmed at quantity 1, where a tap does nothing.
        b.minus.imageTintList = ColorStateList.valueOf(ctx.col(if (quantity > 1) R.color.label else R.color.tertiary_label))
        renderPresets()
        renderBuyBar()
    }

    /**
     * Shows four fixed pack sizes with their totals. A unit price of 1150 gives 6900 on the ×6
     * card. The card equal to quantity is filled in brand colour. Tapping sets the quantity, and
     * renderQuantity then rebuilds these cards.
     */
    private fun renderPresets() {
        val ctx = requireContext()
        b.presets.removeAllViews()
        listOf(1, 6, 12, 24).forEachIndexed { i, count ->
            val on = quantity == count
            b.presets.addView(
                LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    background =
                        if (on) ctx.rounded(ctx.col(R.color.brand), 16)
                        else ctx.rounded(ctx.col(R.color.card), 16, ctx.col(R.color.hairline))
                    addView(TextView(ctx).apply {
                        text = "×$count"
                        style(17f, Fonts.semibold(ctx), ctx.col(if (on) R.color.on_brand else R.color.label), -0.2f)
                    })
                    addView(TextView(ctx).apply {
                        text = Format.fcfa(unitPrice * count)
                        style(10f, Fonts.medium(ctx), if (on) Color.WHITE.withAlpha(0.85f) else ctx.col(R.color.secondary_label))
                        maxLines = 1
                    })
                    pressable(this, 0.94f)
                    setOnClickListener { Haptics.selection(it); quantity = count; renderQuantity() }
                },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
                    if (i > 0) marginStart = ctx.dpi(8)
                },
            )
        }
    }

    /**
     * Returns when no view exists, since the cart collector and the render calls may arrive
     * without one.
     */
    private fun renderBuyBar() {
        if (!hasView) return
        // The label reads "Mettre a jour" when the product is already in the cart. The total is
        // unitPrice times quantity, so 1150 × 3 shows 3450 formatted.
        b.add.text = "${if (inCart > 0) "Mettre a jour" else "Ajouter"}  ·  ${Format.fcfa(unitPrice * quantity)}"
        // Adding is blocked for unavailable products, whatever the stock count.
        b.add.isEnabled = product.isAvailable
    }

    // -- Actions --------------------------------------------------------------

    private fun addToCart() {
        // Maps each group type to the chosen variant's value, or null when no variants are
        // selected.
        val variants = selected.takeIf { it.isNotEmpty() }?.mapValues { it.value.value }
        // Read before the add, because afterwards inCart would be positive and every toast would
        // say the cart was updated.
        val wasInCart = inCart > 0
        CartStore.add(
            CartItem(product.id, product.name, product.imageUrl, unitPrice, quantity, product.unit, variants),
        )
        // Records the action with the product id and the chosen quantity.
        ActivityTracker.trackAction("add_to_cart", product.id, mapOf("quantity" to quantity))
        Haptics.success(b.add)
        Toasts.success(activity, if (wasInCart) "Panier mis a jour" else "Ajoute au panier")
        b.add.setIconResource(R.drawable.ic_check)
        // The check icon stays for 1.6 seconds and then reverts to the bag icon, but only if the
        // view still exists.
        launch { delay(1600); if (hasView) b.add.setIconResource(R.drawable.ic_bag) }
    }

    /**
     * Matching ignores case, so "Size" also gives "Taille". Unknown types are shown capitalised;
     * for example, "flavor" becomes "Flavor".
     */
    private fun String.variantTitle() = when (lowercase()) {
        "size" -> "Taille"
        "color" -> "Couleur"
        "volume" -> "Contenance"
        "weight" -> "Poids"
        "pack", "packaging" -> "Conditionnement"
        else -> replaceFirstChar { it.uppercase() }
    }

    // -- Data ------------------------------------------------------------------

    private val similarAdapter =
        ProductAdapter(true, 150) { push(create(it)) }

    /**
     * A failed product reload is ignored, and the argument copy stays in use. A success replaces
     * product and re-renders only while the view exists.
     */
    private suspend fun refresh() {
        // Reload the product, then list similar items.
        runCatching { CatalogRepository.product(product.id) }.getOrNull()?.let {
            if (hasView) {
                product = it
                render()
            }
        }
        // Similar items come from the same category.
        if (product.categoryId.isEmpty()) return
        // Requests 12 products from the same category; any failure returns silently.
        val rows = runCatching {
            CatalogRepository.products(categoryId = product.categoryId, limit = 12)
        }.getOrNull() ?: return
        if (!hasView) return
        // Drops the current product, so the row shows up to 11 items if it was in the page, or 12
        // if it was not. The row is hidden when nothing remains.
        val similar = rows.filter { it.id != product.id }
        b.similarSection.visibility = if (similar.isEmpty()) View.GONE else View.VISIBLE
        similarAdapter.submitList(similar)
    }

    companion object {
        private const val ARG_PRODUCT = "product"
        /**
         * Stores the product as a parcelable argument under ARG_PRODUCT, which onBind reads back.
         * This is the only path that supplies the required product.
         */
        fun create(product: Product) = ProductDetailFragment().apply {
            arguments = bundleOf(ARG_PRODUCT to product)
        }
    }
}
