/*
 * Shows the full details of one order and lets the user confirm reception, report a problem or
 * cancel it. The order comes in through the fragment arguments. render() throws away and rebuilds
 * every section from the fields order, lines, loadingLines, reportingIssue and issue. refresh()
 * reloads those fields from OrderRepository and then calls render() again. It runs once at bind
 * time, on pull-to-refresh, after a confirmed reception, and whenever a realtime "order_update"
 * event names this order. User actions change the fields and then re-render, so the views never
 * hold state that the fields do not.
 */
package com.lorraren.app.features.orders

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.widget.addTextChangedListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.core.services.RealtimeService
import com.lorraren.app.core.tracking.ActivityTracker
import com.lorraren.app.core.utils.Format
import com.lorraren.app.databinding.FragmentOrderDetailBinding
import com.lorraren.app.databinding.ViewDriverCardBinding
import com.lorraren.app.design.DashedDividerView
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.SkeletonView
import com.lorraren.app.design.StepProgressView
import com.lorraren.app.design.col
import com.lorraren.app.design.dp
import com.lorraren.app.design.dpi
import com.lorraren.app.design.eyebrow
import com.lorraren.app.design.iconBadge
import com.lorraren.app.design.oval
import com.lorraren.app.design.panel
import com.lorraren.app.design.rounded
import com.lorraren.app.design.setLoading
import com.lorraren.app.design.styleAsPrimary
import com.lorraren.app.design.style
import com.lorraren.app.design.withAlpha
import com.lorraren.app.features.catalog.loadProduct
import com.lorraren.app.nav.pop
import com.lorraren.app.nav.push
import java.util.UUID

class OrderDetailFragment : BaseFragment<FragmentOrderDetailBinding>(FragmentOrderDetailBinding::inflate) {
    /**
     * Reads the lateinit order, so it can only be read after onBind has assigned it; before that
     * Kotlin throws.
     */
    override val pageName: String get() = "order_${order.id}"

    /**
     * refresh replaces this with a fresh copy, while cancel and applyDriver change it in place.
     */
    private lateinit var order: Order
    private var lines: List<OrderLine> = emptyList()
    /**
     * Stays true until the first refresh finishes, and itemsCard shows skeletons while it does. It
     * becomes false even if the lines request failed, so a failure shows the empty-list message
     * instead of endless skeletons.
     */
    private var loadingLines = true
    /**
     * Puts the reception card into problem mode, which adds the description field and changes both
     * button labels.
     */
    private var reportingIssue = false
    /**
     * Holds the typed problem text outside the views, because render recreates the EditText each
     * time and restores its text from here.
     */
    private var issue = ""
    /**
     * Token returned by RealtimeService.on, kept so onDestroyView can unregister the same handler.
     */
    private var listener: UUID? = null

    override fun onBind(savedInstanceState: Bundle?) {
        // The "order" key must match the one used in create; the `!!` makes a missing argument
        // fail right away.
        order = BundleCompat.getParcelable(requireArguments(), "order", Order::class.java)!!
        val c = requireContext()
        b.topBar.onBack { pop() }
        b.topBar.follow(b.scroll)
        b.content.padTopInset()
        b.scroll.padBottomInset(16)
        b.refresh.setColorSchemeColors(c.col(R.color.brand))
        // refresh wraps each repository call in runCatching, so the spinner is cleared whether or
        // not the network calls succeed.
        b.refresh.setOnRefreshListener { launch { refresh(); b.refresh.isRefreshing = false } }

        // First pass uses the order from the arguments and shows skeleton lines, so the screen is
        // filled before any network result arrives.
        render()
        // After the first load starts, the fragment subscribes to order_update events and
        // refreshes only for events whose orderId equals this order's id.
        launch { refresh() }
        // Mise à jour live via le realtime.
        listener = RealtimeService.on("order_update") { json ->
            if (json.get("orderId").stringValue == order.id) launch { refresh() }
        }
    }

    override fun onDestroyView() {
        // Unregisters the handler so later events stop launching refreshes for a screen that no
        // longer has a view.
        listener?.let { RealtimeService.off("order_update", it) }
        super.onDestroyView()
    }

    /**
     * The three fetches are independent: a failed call leaves the previous value in place. The
     * driver location is requested only when the status is trackable, using the status of the
     * order just fetched. The final hasView check covers the view being destroyed while the calls
     * were suspended.
     */
    private suspend fun refresh() {
        // A response whose id is empty is ignored, so the order shown so far stays on screen.
        runCatching { OrderRepository.order(order.id) }.getOrNull()?.takeIf { it.id.isNotEmpty() }?.let { order = it }
        runCatching { OrderRepository.lines(order.id) }.getOrNull()?.let { lines = it }
        loadingLines = false
        if (order.status.isTrackable) {
            // applyDriver updates the current order object in place; no new order is assigned
            // here.
            runCatching { OrderRepository.driverLocation(order.id) }.getOrNull()?.let { order.applyDriver(it) }
        }
        if (hasView) render()
    }

    private fun render() {
        val c = requireContext()
        val o = order
        b.topBar.setTitle(o.number)
        // Each render starts from an empty container, so sections are never duplicated, however
        // often it runs.
        b.content.removeAllViews()

        val statusColor = c.col(o.status.colorRes)
        // Cancelled and problematic orders are off the normal timeline. They get no step bar here,
        // and timeline() uses the same test to show a message instead.
        val stopped = o.status == OrderStatus.CANCELLED || o.status == OrderStatus.PROBLEMATIC

        // Carte de statut.
        addSection(c, LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable(
                GradientDrawable.Orientation.TR_BL,
                intArrayOf(statusColor.withAlpha(0.14f), c.col(R.color.card)),
            ).apply { setCornerRadius(c.dp(28)) }
            setPadding(c.dpi(20), c.dpi(20), c.dpi(20), c.dpi(20))
            addView(LinearLayout(c).apply {
                addView(LinearLayout(c).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(TextView(c).apply { eyebrow("Statut", statusColor) })
                    addView(TextView(c).apply {
                        text = o.status.title
                        style(28f, Fonts.bold(c), c.col(R.color.label), -0.9f)
                    }, LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ).apply { topMargin = c.dpi(6) })
                    addView(TextView(c).apply {
                        text = "Passee le " + Format.date(o.createdAt, true, true)
                        style(13f, Fonts.regular(c), c.col(R.color.secondary_label))
                    }, LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ).apply { topMargin = c.dpi(6) })
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(ImageView(c).apply {
                    setImageResource(o.status.icon)
                    imageTintList = ColorStateList.valueOf(Color.WHITE)
                    background = GradientDrawable(
                        GradientDrawable.Orientation.TL_BR,
                        intArrayOf(statusColor.withAlpha(0.75f), statusColor),
                    ).apply { setShape(GradientDrawable.OVAL) }
                    setPadding(c.dpi(17), c.dpi(17), c.dpi(17), c.dpi(17))
                    elevation = c.dp(6)
                }, LinearLayout.LayoutParams(c.dpi(60), c.dpi(60)))
            })
            if (!stopped) {
                // step is zero-based, so the bar and its label add one. For example, step 2 on a
                // five-entry TIMELINE fills three segments and reads "Etape 3 sur 5".
                addView(StepProgressView(c).apply {
                    set(OrderStatus.TIMELINE.size, o.status.step + 1, statusColor, heightDp = 6)
                }, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply { topMargin = c.dpi(18) })
                addView(TextView(c).apply {
                    text = "Etape ${o.status.step + 1} sur ${OrderStatus.TIMELINE.size}"
                    style(12f, Fonts.medium(c), c.col(R.color.secondary_label))
                }, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply { topMargin = c.dpi(8) })
            }
        })

        // Réception à confirmer.
        if (o.awaitsReception) addSection(c, receptionCard())

        // Réception confirmée — rappel compact.
        if (o.receptionConfirmed) {
            addSection(c, LinearLayout(c).apply {
                orientation = LinearLayout.VERTICAL
                background = c.panel()
                setPadding(c.dpi(16), c.dpi(16), c.dpi(16), c.dpi(16))
                addView(TextView(c).apply {
                    // A null receptionIssue means a plain confirmation in the success colour. Any
                    // note switches to the warning colour and wording, and the note is shown
                    // below.
                    text = if (o.receptionIssue == null) "Reception confirmee" else "Reception confirmee avec reserve"
                    style(
                        15f, Fonts.semibold(c),
                        c.col(if (o.receptionIssue == null) R.color.success else R.color.warning),
                    )
                })
                o.receptionIssue?.let { issue ->
                    addView(TextView(c).apply {
                        text = issue
                        style(13f, Fonts.regular(c), c.col(R.color.secondary_label))
                    })
                }
            })
        }

        // Suivi du livreur en direct.
        if (o.status.isTrackable && o.status != OrderStatus.DELIVERING) {
            // Shown only for trackable statuses other than DELIVERING. It opens live tracking with
            // the order as it stands at tap time.
            addSection(c, MaterialButton(c).apply {
                styleAsPrimary(this)
                text = "Suivre le livreur en direct"
                setIconResource(R.drawable.ic_location_search)
                iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
                iconTint = ColorStateList.valueOf(Color.WHITE)
                setOnClickListener { push(LiveTrackingFragment.create(order)) }
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, c.dpi(54))
            })
        }

        // Timeline.
        addSection(c, timeline())

        // Livreur.
        if (o.driver.name != null) addSection(c, driverCard(o.driver))

        // Articles.
        addSection(c, itemsCard())

        // Livraison.
        addSection(c, deliveryCard())

        // Annulation.
        if (o.status.isCancellable) {
            // Passing 0 as defStyleAttr drops the theme's default button style, so insets,
            // corners, tint and text style are all set by hand below.
            addSection(c, MaterialButton(c, null, 0).apply {
                text = "Annuler la commande"
                isAllCaps = false
                insetTop = 0; insetBottom = 0
                cornerRadius = c.dpi(14)
                backgroundTintList = ColorStateList.valueOf(c.col(R.color.card))
                style(17f, Fonts.semibold(c), c.col(R.color.danger))
                // A confirmation dialog stands between the tap and the request. The positive
                // action passes this button to cancel so it can show loading on it.
                setOnClickListener {
                    MaterialAlertDialogBuilder(c)
                        .setTitle("Annuler cette commande ?")
                        .setMessage("Cette action est definitive.")
                        .setPositiveButton("Annuler la commande") { _, _ -> cancel(this) }
                        .setNegativeButton("Garder", null).show()
                }
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, c.dpi(54))
            })
        }
    }

    /**
     * The first child gets an 8dp top margin and each later one gets `top` (20dp by default).
     * childCount is read before addView, so the status card gets 8dp and the next section gets
     * 20dp.
     */
    private fun addSection(c: Context, v: View, top: Int = 20) {
        b.content.addView(v, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = c.dpi(if (b.content.childCount > 0) top else 8) })
    }

    /** Carte d'action : le livreur est sur place — vérifier et confirmer la réception. */
    private fun receptionCard(): View {
        val c = requireContext()
        // Builds the card for an order that is waiting for reception. Normal mode offers "report"
        // and "confirm"; problem mode adds a text field and changes both labels.
        return LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            background = c.panel()
            setPadding(c.dpi(18), c.dpi(18), c.dpi(18), c.dpi(18))
            addView(TextView(c).apply {
                text = "Votre livreur est sur place"
                style(17f, Fonts.semibold(c), c.col(R.color.brand))
            })
            addView(TextView(c).apply {
                text = "Verifiez les articles, payez ${Format.fcfa(order.total)} au livreur puis confirmez la reception."
                style(15f, Fonts.regular(c), c.col(R.color.secondary_label))
            }, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = c.dpi(8) })

            // Champ de signalement — visible uniquement en mode "problème".
            if (reportingIssue) {
                // A new EditText is built on every render. The change listener is attached after
                // setText, so restoring the saved text does not pass through it. Typing only
                // updates issue without re-rendering, so the field keeps focus.
                addView(EditText(c).apply {
                    hint = "Decrivez le probleme (article manquant, abime\u2026)"
                    minLines = 3
                    gravity = Gravity.TOP
                    setText(issue)
                    background = c.rounded(c.col(R.color.canvas), 14)
                    setPadding(c.dpi(12), c.dpi(12), c.dpi(12), c.dpi(12))
                    addTextChangedListener(afterTextChanged = { issue = it?.toString().orEmpty() })
                }, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply { topMargin = c.dpi(12) })
            }

            addView(LinearLayout(c).apply {
                addView(MaterialButton(c, null, 0).apply {
                    text = if (reportingIssue) "Sans probleme" else "Signaler un probleme"
                    isAllCaps = false
                    insetTop = 0; insetBottom = 0; cornerRadius = c.dpi(14)
                    backgroundTintList = ColorStateList.valueOf(c.col(R.color.brand).withAlpha(0.1f))
                    style(15f, Fonts.semibold(c), c.col(R.color.brand))
                    // Toggles problem mode and clears the saved text when leaving it. The render
                    // call then rebuilds the whole card in the new mode.
                    setOnClickListener { reportingIssue = !reportingIssue; if (!reportingIssue) issue = ""; render() }
                }, LinearLayout.LayoutParams(0, c.dpi(50), 1f))
                addView(MaterialButton(c).apply {
                    styleAsPrimary(this)
                    text = if (reportingIssue) "Envoyer et confirmer" else "Confirmer la reception"
                    setOnClickListener { confirmReception(this) }
                }, LinearLayout.LayoutParams(0, c.dpi(50), 1f).apply { marginStart = c.dpi(10) })
            }, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = c.dpi(14) })
        }
    }

    /**
     * In problem mode a note that is blank after trimming (for example "   ") raises an error
     * before any request. The note is sent only in problem mode; otherwise null is passed. On
     * success the mode is reset and refresh re-fetches the order, which re-renders and replaces
     * this button. On failure the button is restored only while the view exists.
     */
    private fun confirmReception(button: MaterialButton) {
        val note = issue.trim()
        if (reportingIssue && note.isEmpty()) return toastError(Exception("Decrivez le probleme"))
        button.setLoading(true)
        launch {
            try {
                OrderRepository.confirmReception(order.id, if (reportingIssue) note else null)
                toastSuccess(if (reportingIssue) "Probleme transmis. Reception confirmee." else "Reception confirmee. Merci !")
                reportingIssue = false; issue = ""
                refresh()
            } catch (e: Exception) { toastError(e); if (hasView) button.setLoading(false) }
        }
    }

    /**
     * For orders on the normal path there is one row per TIMELINE entry: index i is reached when i
     * <= step and current when i == step. For example, with step 1, entry 0 shows a check on
     * brand, entry 1 shows its own icon inside a halo, and entry 2 is greyed.
     */
    private fun timeline(): View {
        val c = requireContext()
        val card = LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            background = c.panel()
            setPadding(c.dpi(16), c.dpi(16), c.dpi(16), c.dpi(16))
        }
        val o = order
        if (o.status != OrderStatus.CANCELLED && o.status != OrderStatus.PROBLEMATIC) {
            OrderStatus.TIMELINE.forEachIndexed { i, status ->
                val reached = i <= o.status.step
                val current = i == o.status.step
                card.addView(LinearLayout(c).apply {
                    orientation = LinearLayout.HORIZONTAL
                    // Colonne : pastille + connecteur.
                    addView(LinearLayout(c).apply {
                        orientation = LinearLayout.VERTICAL
                        gravity = Gravity.CENTER_HORIZONTAL
                        addView(FrameLayout(c).apply {
                            if (current) {
                                addView(View(c).apply {
                                    background = c.oval(0, c.col(R.color.brand).withAlpha(0.3f), 5)
                                }, FrameLayout.LayoutParams(c.dpi(34), c.dpi(34), Gravity.CENTER))
                            }
                            addView(FrameLayout(c).apply {
                                background = c.oval(c.col(if (reached) R.color.brand else R.color.fill))
                                addView(ImageView(c).apply {
                                    setImageResource(if (reached && !current) R.drawable.ic_check else status.icon)
                                    imageTintList = ColorStateList.valueOf(
                                        if (reached) Color.WHITE else c.col(R.color.tertiary_label),
                                    )
                                }, FrameLayout.LayoutParams(c.dpi(12), c.dpi(12), Gravity.CENTER))
                            }, FrameLayout.LayoutParams(c.dpi(26), c.dpi(26), Gravity.CENTER))
                        }, LinearLayout.LayoutParams(c.dpi(34), c.dpi(34)))
                        // There is no connector after the last entry. A connector is
                        // brand-coloured only when i < step, that is, when it joins two reached
                        // steps.
                        if (i < OrderStatus.TIMELINE.lastIndex) {
                            addView(View(c).apply {
                                setBackgroundColor(c.col(if (i < o.status.step) R.color.brand else R.color.fill))
                            }, LinearLayout.LayoutParams(c.dpi(2), c.dpi(26)))
                        }
                    })
                    // Libellé + date.
                    addView(LinearLayout(c).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(c.dpi(10), c.dpi(7), 0, 0)
                        addView(TextView(c).apply {
                            text = status.title
                            style(
                                15f, if (current) Fonts.semibold(c) else Fonts.medium(c),
                                c.col(if (reached) R.color.label else R.color.tertiary_label),
                            )
                        })
                        // A date appears only for reached steps that have an entry in stepDates.
                        o.stepDates[status]?.takeIf { reached }?.let { date ->
                            addView(TextView(c).apply {
                                text = Format.shortDateTime(date)
                                style(12f, Fonts.medium(c), c.col(R.color.secondary_label))
                            })
                        }
                    }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                })
            }
            return card
        }
        // Cancelled or problematic orders get a single line of text with the status icon instead
        // of the steps.
        card.addView(TextView(c).apply {
            text = if (o.status == OrderStatus.CANCELLED) "Cette commande a ete annulee."
            else "Un probleme est survenu, le support vous contactera."
            style(15f, Fonts.regular(c), c.col(R.color.label))
            // mutate() keeps the red tint from spreading to other users of the same drawable.
            // Bounds must be set because setCompoundDrawablesRelative uses the drawable's bounds
            // as they are.
            val icon = c.getDrawable(o.status.icon)?.mutate()?.apply {
                setTint(c.col(R.color.danger))
                setBounds(0, 0, c.dpi(18), c.dpi(18))
            }
            setCompoundDrawablesRelative(icon, null, null, null)
            compoundDrawablePadding = c.dpi(10)
        })
        return card
    }

    /**
     * The card has three states: skeletons while loading, a message when no lines came back, or
     * one row per line. A dashed divider and the total follow in every state.
     */
    private fun itemsCard(): View {
        val c = requireContext()
        val card = LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            background = c.panel()
            setPadding(c.dpi(18), c.dpi(18), c.dpi(18), c.dpi(18))
            addView(TextView(c).apply { eyebrow("Articles") })
        }
        fun add(v: View) {
            card.addView(v, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = c.dpi(12) })
        }

        if (loadingLines) {
            repeat(2) {
                add(LinearLayout(c).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    addView(SkeletonView(c).apply { radius = c.dp(12) }, LinearLayout.LayoutParams(c.dpi(48), c.dpi(48)))
                    addView(SkeletonView(c), LinearLayout.LayoutParams(c.dpi(150), c.dpi(14)).apply { marginStart = c.dpi(12) })
                })
            }
        } else if (lines.isEmpty()) {
            add(TextView(c).apply {
                text = "Aucun detail disponible"
                style(15f, Fonts.regular(c), c.col(R.color.secondary_label))
            })
        } else for (line in lines) {
            add(LinearLayout(c).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(ImageView(c).apply {
                    background = c.rounded(c.col(R.color.canvas), 16)
                    setPadding(c.dpi(6), c.dpi(6), c.dpi(6), c.dpi(6))
                    loadProduct(line.imageUrl)
                }, LinearLayout.LayoutParams(c.dpi(54), c.dpi(54)))
                addView(LinearLayout(c).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(TextView(c).apply {
                        text = line.name ?: "Produit"
                        style(15f, Fonts.medium(c), c.col(R.color.label))
                        maxLines = 2
                    })
                    addView(TextView(c).apply {
                        text = "${line.quantity} \u00d7 ${Format.fcfa(line.unitPrice)}"
                        style(12f, Fonts.medium(c), c.col(R.color.secondary_label))
                    })
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                    marginStart = c.dpi(12); marginEnd = c.dpi(8)
                })
                addView(TextView(c).apply {
                    // A line total of zero or less falls back to unitPrice × quantity. For
                    // example, total 0, quantity 3 and unitPrice 500 shows 1500.
                    text = Format.fcfa(if (line.total > 0) line.total else line.unitPrice * line.quantity)
                    style(15f, Fonts.semibold(c), c.col(R.color.label))
                })
            })
        }
        // The divider is added directly with a 14dp margin, while rows go through add with 12dp.
        card.addView(DashedDividerView(c), LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = c.dpi(14) })
        add(LinearLayout(c).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(TextView(c).apply {
                text = "Total"
                style(17f, Fonts.semibold(c), c.col(R.color.label))
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(TextView(c).apply {
                // The total comes from order.total and is not summed from the lines, so it shows
                // even while the lines are loading or empty.
                text = Format.fcfa(order.total)
                style(24f, Fonts.bold(c), c.col(R.color.label), -0.7f)
            })
        })
        return card
    }

    /**
     * The address row and the cash-on-delivery row always appear, with a dash when there is no
     * address. The owner and phone rows are added only when those values are non-null.
     */
    private fun deliveryCard(): View {
        val c = requireContext()
        val card = LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            background = c.panel()
            setPadding(c.dpi(16), c.dpi(16), c.dpi(16), c.dpi(16))
            addView(TextView(c).apply { eyebrow("Livraison") })
        }
        fun row(icon: Int, text: String) {
            card.addView(LinearLayout(c).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(c.iconBadge(icon, c.col(R.color.brand), 34))
                addView(TextView(c).apply {
                    setText(text)
                    style(15f, Fonts.medium(c), c.col(R.color.label))
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = c.dpi(12) })
            }, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = c.dpi(12) })
        }
        row(R.drawable.ic_location, order.address ?: "\u2014")
        order.ownerName?.let { row(R.drawable.ic_person, it) }
        order.phoneNumber?.let { row(R.drawable.ic_phone, it) }
        row(R.drawable.ic_cash, "Paiement a la livraison")
        return card
    }

    /**
     * Inflates the driver card with the fragment's layoutInflater and fills it through bindDriver.
     * render calls this only when the driver has a name.
     */
    private fun driverCard(driver: Driver): View = ViewDriverCardBinding.inflate(layoutInflater).also {
        bindDriver(it, driver)
    }.root

    /**
     * After the server accepts the cancellation, the status is set to CANCELLED locally without
     * re-fetching, and render rebuilds every section from it. On failure the button leaves loading
     * only while the view still exists.
     */
    private fun cancel(button: MaterialButton) {
        button.setLoading(true)
        launch {
            try {
                OrderRepository.cancel(order.id)
                ActivityTracker.trackAction("cancel_order", order.id)
                order.status = OrderStatus.CANCELLED
                toastSuccess("Commande annulee")
                if (hasView) render()
            } catch (e: Exception) { toastError(e); if (hasView) button.setLoading(false) }
        }
    }

    companion object {
        /**
         * Puts the order under the same "order" key that onBind reads back with
         * BundleCompat.getParcelable.
         */
        fun create(order: Order): OrderDetailFragment =
            OrderDetailFragment().apply { arguments = bundleOf("order" to order) }
    }
}
