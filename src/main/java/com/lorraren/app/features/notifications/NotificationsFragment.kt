/*
 * Shows the user's notifications as a grouped list: skeleton rows until the first load finishes,
 * and an empty state when there are none. load() fetches the list, keeping the previous items if
 * the call fails, refreshes the shared unread count and re-renders while the view exists. render()
 * rebuilds all content from items and loading. Tapping a row marks it read in the background,
 * updates it locally, and opens its ticket or order when it has one.
 */
package com.lorraren.app.features.notifications

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorraren.app.R
import com.lorraren.app.base.PageFragment
import com.lorraren.app.core.utils.Format
import com.lorraren.app.design.EmptyStateView
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.GroupedSection
import com.lorraren.app.design.SkeletonView
import com.lorraren.app.design.col
import com.lorraren.app.design.dp
import com.lorraren.app.design.dpi
import com.lorraren.app.design.iconBadge
import com.lorraren.app.design.oval
import com.lorraren.app.design.style
import com.lorraren.app.features.orders.Order
import com.lorraren.app.features.orders.OrderDetailFragment
import com.lorraren.app.features.support.TicketChatFragment
import com.lorraren.app.nav.push

/** Liste des notifications : ouvrir (marque lue), tout marquer lu. */
class NotificationsFragment : PageFragment() {

    override val title = "Notifications"
    override val pageName = "notifications"

    private var items: List<AppNotification> = emptyList()
    private var loading = true

    override fun buildPage(savedInstanceState: Bundle?) {
        b.topBar.addTextAction("Tout lire", false) {
            launch {
                // load() runs only if markAllRead succeeds; any exception from either call shows a
                // toast instead.
                try { NotificationStore.markAllRead(); load() } catch (e: Exception) { toastError(e) }
            }
        }
        enableRefresh { load() }
        render()
        launch { load() }
    }

    private suspend fun load() {
        // A failed fetch keeps the old items but still clears loading, so a failed first load
        // shows the empty state instead of skeletons.
        items = runCatching { NotificationStore.list() }.getOrDefault(items)
        loading = false
        // Runs even when the list fetch failed, so the bell count is re-read on every load.
        NotificationStore.refreshUnread()
        if (hasView) render()
    }

    private fun render() {
        val c = requireContext()
        // Each render rebuilds the page from scratch, so any change to items or loading needs a
        // full render() call.
        content.removeAllViews()
        when {
            // Four 72dp placeholders with 16dp corners, separated by 12.
            loading -> repeat(4) { add(SkeletonView(c).also { it.radius = c.dp(16) }, 12, c.dpi(72)) }
            items.isEmpty() -> add(EmptyStateView(c).set(R.drawable.ic_bell_off,
                "Aucune notification", "Vos commandes et le support vous ecriront ici."), 60)
            else -> {
                val section = GroupedSection(c)
                items.forEach { n -> section.addRow(row(n), 66) { open(n) } }
                add(section.root, 8)
            }
        }
    }

    private fun row(n: AppNotification): View {
        val c = requireContext()
        // n.icon is a pair of a drawable and a colour resource.
        val (icon, tint) = n.icon
        return LinearLayout(c).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(c.dpi(16), c.dpi(12), c.dpi(16), c.dpi(12))
            addView(c.iconBadge(icon, c.col(tint), 36))
            addView(LinearLayout(c).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(c).apply {
                    text = n.title
                    // Unread titles are bold, read ones medium.
                    style(15f, if (n.isRead) Fonts.medium(c) else Fonts.bold(c), c.col(R.color.label))
                })
                if (n.body.isNotEmpty()) addView(TextView(c).apply {
                    text = n.body; style(13f, Fonts.regular(c), c.col(R.color.secondary_label))
                })
                addView(TextView(c).apply {
                    text = Format.relative(n.createdAt); style(11f, Fonts.medium(c), c.col(R.color.tertiary_label))
                })
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = c.dpi(14) })
            // An 8dp brand-coloured dot marks unread rows.
            if (!n.isRead) addView(View(c).apply { background = c.oval(c.col(R.color.brand)) },
                LinearLayout.LayoutParams(c.dpi(8), c.dpi(8)).apply { marginStart = c.dpi(8) })
        }
    }

    /** Marque lue puis ouvre le ticket ou la commande visée, s'il y en a un. */
    private fun open(n: AppNotification) {
        // Runs in its own coroutine, so the navigation below does not wait for it. A failed
        // markRead is ignored and the row is still shown as read locally.
        if (!n.isRead) launch {
            runCatching { NotificationStore.markRead(n.id) }
            items = items.map { if (it.id == n.id) it.copy(isRead = true) else it }
            if (hasView) render()
        }
        when {
            // A ticket takes precedence when both ids are set; with neither, the tap only marks
            // the row read.
            n.ticketId != null -> push(TicketChatFragment.create(n.ticketId))
            // The detail screen gets an Order built by stub from the id alone.
            n.orderId != null -> push(OrderDetailFragment.create(Order.stub(n.orderId)))
        }
    }
}
