/*
 * Lists the user's support requests with their status, and lets them open a conversation or start
 * a new request. load() fetches the tickets, keeping the old list on failure, and re-renders while
 * the view exists. It runs at build time, on pull-to-refresh and whenever the page reappears.
 * render() shows skeletons, an empty state whose button opens the form, or one row per ticket that
 * opens its chat. newTicket() builds a dialog with category chips and two fields; after a
 * successful create it reloads the list and opens the new ticket.
 */
package com.lorraren.app.features.support

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorraren.app.R
import com.lorraren.app.base.PageFragment
import com.lorraren.app.core.utils.Format
import com.lorraren.app.design.ChipView
import com.lorraren.app.design.EmptyStateView
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.GroupedSection
import com.lorraren.app.design.SkeletonView
import com.lorraren.app.design.StatusPillView
import com.lorraren.app.design.TextFieldView
import com.lorraren.app.design.col
import com.lorraren.app.design.countBadge
import com.lorraren.app.design.dp
import com.lorraren.app.design.dpi
import com.lorraren.app.design.iconBadge
import com.lorraren.app.design.style
import com.lorraren.app.nav.push

/** Demandes au support : liste avec statut, nouvelle demande, ouverture de la conversation. */
class SupportListFragment : PageFragment() {

    override val title = "Support"
    override val pageName = "support"

    private var tickets: List<SupportTicket> = emptyList()
    private var loading = true

    override fun buildPage(savedInstanceState: Bundle?) {
        // The plus action opens the same form as the empty-state button.
        b.topBar.addIconAction(R.drawable.ic_plus) { newTicket() }
        enableRefresh { load() }
        render()
        launch { load() }
    }

    /** Reloads on return from a conversation (status, unread, last message). */
    override fun onReappear() { super.onReappear(); launch { load() } }

    private suspend fun load() {
        // A failed fetch keeps the current tickets, and loading is cleared either way, so a first
        // failure shows the empty state.
        tickets = runCatching { SupportService.tickets() }.getOrDefault(tickets)
        loading = false
        if (hasView) render()
    }

    private fun render() {
        val c = requireContext()
        content.removeAllViews()
        when {
            // Three 72dp placeholders while the first load is pending.
            loading -> repeat(3) { add(SkeletonView(c).also { it.radius = c.dp(16) }, 12, c.dpi(72)) }
            tickets.isEmpty() -> add(EmptyStateView(c).set(R.drawable.ic_forum, "Aucune demande",
                "Une question sur une commande, un paiement ou votre compte ? Ecrivez-nous.", "Nouvelle demande") {
                newTicket()
            }, 60)
            else -> {
                val section = GroupedSection(c)
                // A row opens the chat by ticket id alone; the list reloads when the page
                // reappears.
                tickets.forEach { t -> section.addRow(row(t), 66) { push(TicketChatFragment.create(t.id)) } }
                add(section.root, 8)
            }
        }
    }

    private fun row(t: SupportTicket): View {
        val c = requireContext()
        // Categories are triples of id, name and icon. The icon is matched by category id and
        // falls back to the forum icon for an unknown id.
        val icon = SupportService.categories.firstOrNull { it.first == t.category }?.third ?: R.drawable.ic_forum
        val (label, color) = t.statusLabel
        return LinearLayout(c).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(c.dpi(16), c.dpi(12), c.dpi(16), c.dpi(12))
            addView(c.iconBadge(icon, c.col(R.color.brand), 36))
            addView(LinearLayout(c).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(c).apply {
                    text = t.subject; maxLines = 1
                    style(15f, Fonts.semibold(c), c.col(R.color.label))
                })
                addView(TextView(c).apply {
                    // A ticket with no message still gets this line, empty, so every row keeps the
                    // same three-line layout.
                    text = t.lastMessage ?: ""; maxLines = 1
                    style(13f, Fonts.regular(c), c.col(R.color.secondary_label))
                })
                addView(TextView(c).apply {
                    // Worked case: with no last message, the time shown is counted from createdAt.
                    text = Format.relative(t.lastMessageAt ?: t.createdAt)
                    style(11f, Fonts.medium(c), c.col(R.color.tertiary_label))
                })
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                marginStart = c.dpi(14); marginEnd = c.dpi(8)
            })
            // The unread badge appears only for a count above zero, placed just before the status
            // pill.
            if (t.unreadCount > 0) addView(c.countBadge(t.unreadCount),
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, c.dpi(20)).apply { marginEnd = c.dpi(6) })
            addView(StatusPillView(c).apply { set(label, c.col(color)) })
        }
    }

    /** Formulaire : catégorie, objet, message ; objet ou message vide est refusé. */
    private fun newTicket() {
        val c = requireContext()
        // Preselects the first category. first() throws if the categories list is empty.
        var category = SupportService.categories.first().first
        // Holds every chip so a tap can switch all the others off.
        val chips = mutableListOf<ChipView>()
        val form = LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(c.dpi(20), c.dpi(8), c.dpi(20), 0)
        }
        form.addView(HorizontalScrollView(c).apply {
            isHorizontalScrollBarEnabled = false
            addView(LinearLayout(c).apply {
                SupportService.categories.forEach { (id, name, icon) ->
                    val chip = ChipView(c).set(name, icon)
                    // The initial on/off state is applied without animation.
                    chip.setOn(id == category, animate = false)
                    chip.setOnClickListener {
                        category = id
                        // Identity comparison turns on only the tapped chip and turns every other
                        // one off.
                        chips.forEach { ch -> ch.setOn(ch === chip) }
                    }
                    chips += chip
                    addView(chip, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginEnd = c.dpi(8) })
                }
            })
        })
        val subject = TextFieldView(c).apply {
            label.text = "Objet"
            edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }
        val message = TextFieldView(c).apply {
            label.text = "Message"
            edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }
        listOf(subject, message).forEach {
            form.addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = c.dpi(14) })
        }
        // The positive button gets no listener here. Its click handler is set after show(), so a
        // failed check does not auto-dismiss the dialog.
        val dialog = MaterialAlertDialogBuilder(c)
            .setTitle("Nouvelle demande")
            .setView(form)
            .setPositiveButton("Envoyer", null)
            .setNegativeButton("Annuler", null)
            .show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { btn ->
            val s = subject.text.trim()
            val m = message.text.trim()
            // Both errors are set or cleared on every tap, so both empty fields are flagged at
            // once and fixed ones lose their message.
            subject.error = if (s.isEmpty()) "Indiquez l'objet" else null
            message.error = if (m.isEmpty()) "Ecrivez votre message" else null
            if (s.isEmpty() || m.isEmpty()) return@setOnClickListener
            // Disabling the button blocks a second send while the request is in flight.
            btn.isEnabled = false
            launch {
                try {
                    val id = SupportService.create(s, m, category)
                    // The dialog closes before the list reloads, so its typed text is dropped only
                    // after success.
                    dialog.dismiss()
                    load()
                    // An empty id leaves the user on the refreshed list instead of opening a chat.
                    if (id.isNotEmpty()) push(TicketChatFragment.create(id))
                } catch (e: Exception) {
                    toastError(e)
                    // On failure the dialog stays open with its text, and the button is enabled
                    // again for a retry.
                    btn.isEnabled = true
                }
            }
        }
    }
}
