/*
 * Shows the user's orders as a scrolling list of cards. onBind wires the top bar, window insets,
 * search field, status filters and pull-to-refresh, then renders once and starts a load. load
 * fetches from OrderRepository, updates the loading and failed flags, and re-renders. Search,
 * filter and period changes re-render from the in-memory list without fetching again. render
 * rebuilds the list from scratch each time: an optional active-order banner, then skeleton rows,
 * an error state, an empty state, or the rows from filtered.
 */
package com.lorraren.app.features.orders

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.core.utils.Format
import com.lorraren.app.databinding.FragmentOrdersBinding
import com.lorraren.app.databinding.ItemOrderBinding
import com.lorraren.app.databinding.ViewActiveOrderBinding
import com.lorraren.app.design.SkeletonView
import com.lorraren.app.design.col
import com.lorraren.app.design.dp
import com.lorraren.app.design.dpi
import com.lorraren.app.design.eyebrow
import com.lorraren.app.design.heroSurface
import com.lorraren.app.design.oval
import com.lorraren.app.design.panel
import com.lorraren.app.design.pressable
import com.lorraren.app.design.rounded
import com.lorraren.app.design.setIconBadge
import com.lorraren.app.design.withAlpha
import com.lorraren.app.features.main.MainFragment
import com.lorraren.app.features.main.Tab
import com.lorraren.app.features.main.Tabs
import com.lorraren.app.nav.push

import java.util.Calendar

class OrdersFragment : BaseFragment<FragmentOrdersBinding>(FragmentOrdersBinding::inflate) {
    override val pageName = "orders"

    /**
     * Holds the result of the last successful fetch. It is left untouched when a later fetch
     * fails, so a failed refresh keeps the rows already shown.
     */
    private var orders: List<Order> = emptyList()
    private var filter = Filter.ALL
    /**
     * Set only from showPeriodMenu, to null, 7, 30 or 90, and used in filtered as a number of days
     * back from now.
     */
    private var periodDays: Int? = null  // null = toutes les dates
    private var query = ""
    /**
     * Starts true so the first render, which runs before load, shows skeleton rows. load clears it
     * after its first attempt and nothing sets it back, so refreshes keep the current content on
     * screen.
     */
    private var loading = true
    /**
     * True only when a fetch threw while no orders were loaded yet.
     */
    private var failed = false

    /**
     * The titles become the filter options in entry order, so the index given to onSelect maps
     * straight back to an entry.
     */
    private enum class Filter(val title: String) {
        ALL("Toutes"), ACTIVE("En cours"), DELIVERED("Livrees"), CANCELLED("Annulees")
    }

    override fun onBind(savedInstanceState: Bundle?) {
        val ctx = requireContext()
        b.topBar.asRoot()
        b.topBar.setTitle("Commandes")
        b.topBar.followLargeTitle(b.scroll, b.largeTitle)
        // The click handling is attached on the next line through setOnClickListener, which passes
        // the button itself to showPeriodMenu as the popup anchor.
        val calBtn = b.topBar.addIconAction(R.drawable.ic_calendar) { }
        calBtn.setOnClickListener { showPeriodMenu(it) }
        b.content.padTopInset()
        // Buffer bottom (zones systeme)
        ViewCompat.setOnApplyWindowInsetsListener(b.scroll) { v, insets ->
            val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // The bottom padding is the navigation bar inset plus the tab bar space, so the last
            // row can scroll clear of both.
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, nav + dpi(ctx, MainFragment.TAB_BAR_SPACE_DP))
            insets
        }

        b.search.background = ctx.rounded(col(ctx, R.color.card), 12)
        b.query.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each edit re-filters the cached orders locally; nothing is fetched.
            override fun afterTextChanged(s: Editable?) { query = s.toString(); render() }
        })

        b.filters.setOptions(Filter.entries.map { it.title })
        b.filters.onSelect = { i -> filter = Filter.entries[i]; render() }

        b.refresh.setColorSchemeColors(col(ctx, R.color.brand))
        // The spinner is cleared only after load has finished and re-rendered.
        b.refresh.setOnRefreshListener { launch { load(); b.refresh.isRefreshing = false } }

        // loading is still true here, so this pass draws the placeholder rows.
        render()
        launch { load() }
    }

    /**
     * Reloads each time the page comes back into view, so status changes made elsewhere appear.
     */
    override fun onReappear() { super.onReappear(); launch { load() } }

    private fun showPeriodMenu(anchor: View) {
        val options = listOf(
            "Toutes les dates" to null,
            "7 derniers jours" to 7,
            "30 derniers jours" to 30,
            "3 derniers mois" to 90,
        )
        PopupMenu(requireContext(), anchor).apply {
            options.forEachIndexed { i, (label, v) ->
                val marker = if (v == periodDays) "✓  " else "     "
                // The item id is the option's index, which the click listener uses to read the
                // entry back.
                menu.add(0, i, i, marker + label)
            }
            setOnMenuItemClickListener { item ->
                periodDays = options[item.itemId].second
                render()
                true
            }
            show()
        }
    }

    private suspend fun load() {
        try { orders = OrderRepository.list(); failed = false }
        catch (e: Exception) { failed = orders.isEmpty() }
        loading = false
        // render touches the binding, so it is skipped if the view is gone when the fetch returns.
        if (hasView) render()
    }

    // Commandes filtrees par statut + periode + recherche, triees recentes d'abord
    private val filtered: List<Order>
        get() {
            var list = when (filter) {
                Filter.ALL -> orders
                Filter.ACTIVE -> orders.filter { it.status.isActive }
                Filter.DELIVERED -> orders.filter { it.status == OrderStatus.DELIVERED }
                // The cancelled tab also gathers problematic orders, matching the ended check in
                // row.
                Filter.CANCELLED -> orders.filter { it.status == OrderStatus.CANCELLED || it.status == OrderStatus.PROBLEMATIC }
            }
            // Periode : N derniers jours
            periodDays?.let { days ->
                val since = Calendar.getInstance().also { it.add(Calendar.DAY_OF_YEAR, -days) }.time
                list = list.filter { it.createdAt.after(since) }
            }
            val q = query.trim().lowercase()
            if (q.isNotEmpty()) list = list.filter {
                // The number is always searched; a null address counts as no match through the ==
                // true check.
                it.number.lowercase().contains(q) || it.address?.lowercase()?.contains(q) == true
            }
            // Sorting comes last, so every filter combination is shown newest first.
            return list.sortedByDescending { it.createdAt }
        }

    private fun render() {
        val ctx = requireContext()
        b.list.removeAllViews()
        b.empty.visibility = View.GONE
        // The banner takes the first trackable order from the unfiltered list, so search and
        // period never hide it. It is added before the loading and error branches, so it stays
        // above skeletons or an error state.
        val active = orders.firstOrNull { it.status.isTrackable }

        // The banner is left out on the cancelled tab.
        if (active != null && filter != Filter.CANCELLED) {
            b.list.addView(activeCard(active), LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dpi(ctx, 12) })
        }

        if (loading) {
            // Five placeholder rows stand in while the first load is pending.
            repeat(5) { b.list.addView(skeletonRow(), LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dpi(ctx, 12) }) }
            return
        }
        if (failed) {
            b.empty.visibility = View.VISIBLE
            // The retry action simply runs load again, which re-renders.
            b.empty.set(R.drawable.ic_wifi_off, "Connexion impossible", "Impossible de charger vos commandes.", "Reessayer") { launch { load() } }
            return
        }
        val list = filtered
        if (list.isEmpty()) {
            b.empty.visibility = View.VISIBLE
            // With no orders at all, the empty state links to the home tab; otherwise only the
            // filter is to blame and no action is offered.
            if (orders.isEmpty()) b.empty.set(R.drawable.ic_box, "Aucune commande", "Vos commandes apparaitront ici des votre premier achat.", "Commencer mes achats") { Tabs.select(Tab.HOME) }
            else b.empty.set(R.drawable.ic_box, "Rien ici", "Aucune commande ne correspond a ce filtre.")
            return
        }
        list.forEach { b.list.addView(row(it), LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dpi(ctx, 12) }) }
    }

    private fun row(o: Order): View {
        val ctx = requireContext()
        val v = ItemOrderBinding.inflate(layoutInflater)
        val color = col(ctx, o.status.colorRes)
        // Cancelled and problematic orders count as ended, and their progress bar is hidden.
        val ended = o.status == OrderStatus.CANCELLED || o.status == OrderStatus.PROBLEMATIC

        v.root.background = ctx.panel(24)
        // Pastille icône du statut
        v.icon.setIconBadge(o.status.icon, color)
        v.number.text = o.number
        v.total.text = Format.fcfa(o.total)
        // For example, itemCount 3 appends " · 3 articles", 1 appends " · 1 article", and 0
        // appends nothing.
        v.date.text = Format.date(o.createdAt, long = true) + if (o.itemCount > 0) " · ${o.itemCount} article${if (o.itemCount > 1) "s" else ""}" else ""

        // Mini timeline + statut (rien pour une commande terminée négativement)
        v.progress.visibility = if (ended) View.INVISIBLE else View.VISIBLE
        // Fills step + 1 segments out of the timeline length, so step 0 shows one filled segment.
        v.progress.set(OrderStatus.TIMELINE.size, o.status.step + 1, color)
        v.status.set(o.status.title, color)

        v.root.pressable(0.98f)
        v.root.setOnClickListener { push(OrderDetailFragment.create(o)) }
        return v.root
    }

    private fun skeletonRow(): View {
        val ctx = requireContext()
        val row = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            background = ctx.panel(24)
            setPadding(dpi(ctx, 16), dpi(ctx, 16), dpi(ctx, 16), dpi(ctx, 16))
        }
        row.addView(LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            // A 46dp square with a 23dp radius draws a circle placeholder for the status badge.
            addView(SkeletonView(ctx).apply { radius = dp(ctx, 23) }, LinearLayout.LayoutParams(dpi(ctx, 46), dpi(ctx, 46)))
            addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                addView(SkeletonView(ctx), LinearLayout.LayoutParams(dpi(ctx, 100), dpi(ctx, 14)))
                addView(SkeletonView(ctx), LinearLayout.LayoutParams(dpi(ctx, 140), dpi(ctx, 11)).apply { topMargin = dpi(ctx, 8) })
            }, LinearLayout.LayoutParams(0, -2, 1f).apply { marginStart = dpi(ctx, 12) })
            addView(SkeletonView(ctx), LinearLayout.LayoutParams(dpi(ctx, 70), dpi(ctx, 14)))
        })
        row.addView(LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(SkeletonView(ctx).apply { radius = dp(ctx, 3) }, LinearLayout.LayoutParams(0, dpi(ctx, 5), 1f).apply { marginEnd = dpi(ctx, 12) })
            addView(SkeletonView(ctx).apply { radius = dp(ctx, 11) }, LinearLayout.LayoutParams(dpi(ctx, 76), dpi(ctx, 22)))
        }, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dpi(ctx, 14) })
        return row
    }

    // ── Bannière "commande active" (HERO surface + pulse + flèche) ──
    private fun activeCard(o: Order): View {
        val ctx = requireContext()
        val v = ViewActiveOrderBinding.inflate(layoutInflater)
        v.root.background = heroSurface(ctx, 28)

        v.truck.background = ctx.oval(Color.WHITE.withAlpha(0.20f), Color.WHITE.withAlpha(0.3f))
        v.pulse.background = ctx.oval(Color.WHITE.withAlpha(0.25f))
        v.arrow.background = ctx.oval(Color.WHITE)
        // Point pulse animé, only while the banner is on screen: a banner dropped by a re-render stops its own.
        val pulse = ValueAnimator.ofFloat(0f, 1f).apply {
            // One pulse cycle lasts 1400 ms and repeats until the view detaches.
            duration = 1400
            repeatCount = ValueAnimator.INFINITE
            // As t runs from 0 to 1, the dot grows from scale 1 to 1.3 while its alpha falls from
            // 1 to 0.
            addUpdateListener { a -> val t = a.animatedValue as Float; v.pulse.scaleX = 1f + t * 0.3f; v.pulse.scaleY = v.pulse.scaleX; v.pulse.alpha = 1f - t }
        }
        v.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) = pulse.start()
            override fun onViewDetachedFromWindow(view: View) = pulse.cancel()
        })
        v.eyebrow.eyebrow("En direct", Color.WHITE.withAlpha(0.75f))
        // Only the DELIVERING status gets the "on site" title; any other trackable status reads as
        // in transit.
        v.title.text = if (o.status == OrderStatus.DELIVERING) "Votre livreur est sur place" else "Commande en route"
        v.progress.set(OrderStatus.TIMELINE.size, o.status.step + 1, Color.WHITE, Color.WHITE.withAlpha(0.25f))
        v.subtitle.text = o.number

        v.root.pressable(0.98f)
        // The banner opens live tracking, while a plain row opens the order detail.
        v.root.setOnClickListener { push(LiveTrackingFragment.create(o)) }
        return v.root
    }
}
