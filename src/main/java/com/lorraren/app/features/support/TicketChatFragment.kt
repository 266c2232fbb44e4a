/*
 * Shows one support ticket's message thread and a composer, and keeps them in step with the server
 * over a realtime socket. onBind wires the views and subscribes to ticket events, and each event
 * triggers load(). load() fetches the ticket detail, merges in any still-local optimistic messages
 * and re-renders the header and the list. send() appends an optimistic bubble, uploads any image,
 * posts the message and then reloads. The fragment's state (messages, status, adminTyping) feeds
 * both renderHeader() and render(), and render() flattens it into the row list the inner adapter
 * shows.
 */
package com.lorraren.app.features.support

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.core.network.ApiEndpoints
import com.lorraren.app.core.services.RealtimeService
import com.lorraren.app.core.utils.Format
import com.lorraren.app.core.utils.ImageUpload
import com.lorraren.app.databinding.FragmentChatBinding
import com.lorraren.app.design.Fonts
import com.lorraren.app.design.Haptics
import com.lorraren.app.design.capsule
import com.lorraren.app.design.col
import com.lorraren.app.design.dp
import com.lorraren.app.design.dpi
import com.lorraren.app.design.glass
import com.lorraren.app.design.oval
import com.lorraren.app.design.popIn
import com.lorraren.app.design.rounded
import com.lorraren.app.design.style
import com.lorraren.app.nav.pop

import java.util.Calendar
import java.util.Date
import java.util.UUID

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Support thread — chat bubbles + composer pinned above the home-indicator safe area. */
class TicketChatFragment : BaseFragment<FragmentChatBinding>(FragmentChatBinding::inflate) {

  companion object {
    /**
     * Marker row for the typing indicator. The adapter compares rows against it by equality before
     * its generic String case, so this value must never equal a date label.
     */
    private const val TYPING = "__typing__"

    /**
     * The only way the ticket id gets into the arguments; ticketId reads it back under the same
     * "id" key.
     */
    fun create(id: String) = TicketChatFragment().apply {
      arguments = bundleOf("id" to id)
    }
  }

  /**
   * Re-reads the arguments on every access, and the !! throws if the fragment was not built
   * through create().
   */
  private val ticketId get() = requireArguments().getString("id")!!
  private var subject = ""
  private var status = "open"
  /**
   * Server messages first, then any local optimistic ones. The list is always replaced as a whole
   * and never changed in place.
   */
  private var messages = listOf<SupportMessage>()
  /**
   * Each entry is an event name plus the id returned by RealtimeService.on, kept so onDestroyView
   * can call off() for every registration.
   */
  private val listeners = mutableListOf<Pair<String, UUID>>()

  /**
   * Wall-clock time in ms of the last typing signal sent, which userTyping uses for its 2 s
   * throttle.
   */
  private var lastTypingSent = 0L
  private var adminTyping = false
  /**
   * Pending job that clears adminTyping after 3 s. It is cancelled and replaced whenever another
   * admin typing event arrives.
   */
  private var typingClear: Job? = null

  private val adapter = MessagesAdapter()

  /**
   * A null uri means the picker was dismissed. If the bitmap cannot be loaded, nothing is sent.
   * The "📷 Photo" text is the placeholder that bindBubble hides when an attachment is present.
   */
  private val photo = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
    if (uri == null) return@registerForActivityResult
    launch {
      val bmp = ImageUpload.load(requireContext(), uri) ?: return@launch
      send("📷 Photo", bmp)
    }
  }

  override fun onBind(state: Bundle?) {
    val ctx = requireContext()
    b.topBar.onBack { pop() }
    b.topBar.setTitle("")
    // The click listener set on the returned view opens the close/reopen menu.
    b.topBar.addIconAction(R.drawable.ic_more) { }.setOnClickListener { menu(it) }

    // Keep the composer above the home-indicator / gesture safe area so it
    // is never obscured by the bottom navigation bar.
    ViewCompat.setOnApplyWindowInsetsListener(b.composerWrap) { v, insets ->
      val bars = insets.getInsets(
        WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.ime()
      )
      // With the navigation bars and the IME combined, each side takes the larger inset. For
      // example, a 48 px navigation bar with the keyboard hidden gives a padding of 48 px plus 6
      // dp.
      val bottomPad = bars.bottom + ctx.dpi(6)
      v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomPad)
      // Returning the insets unconsumed lets other views still receive them.
      insets
    }

    b.field.background = ctx.glass(22)
    b.closed.background = ctx.glass(20)
    b.send.background = ctx.oval(ctx.col(R.color.brand))

    // stackFromEnd anchors a short thread to the bottom, next to the composer.
    b.messages.layoutManager =
      LinearLayoutManager(ctx).apply { stackFromEnd = true }
    b.messages.adapter = adapter
    b.messages.itemAnimator?.addDuration = 250

    b.attach.setOnClickListener {
      photo.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    b.input.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        // Visibility changes only when it flips, so popIn plays once each time the button appears
        // and not on every keystroke.
        val showSend = !s.isNullOrBlank()
        if (showSend != (b.send.visibility == View.VISIBLE)) {
          b.send.visibility = if (showSend) View.VISIBLE else View.GONE
          if (showSend) b.send.popIn()
        }
        // Every edit reports typing, and userTyping drops the calls that fall inside its throttle
        // window.
        userTyping()
      }
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
    b.send.setOnClickListener {
      // Input that is blank after trimming is ignored. Clearing the field before the network call
      // also hides the send button through the watcher above.
      val text = b.input.text.toString().trim()
      if (text.isEmpty()) return@setOnClickListener
      b.input.setText("")
      Haptics.tap(it)
      launch { send(text) }
    }
    b.reopen.setOnClickListener { launch { setClosed(false) } }

    // Realtime — joins the ticket room; message events reload the thread from the server.
    RealtimeService.connect()
    // Joins the per-ticket room; onDestroyView leaves the same room name.
    RealtimeService.subscribe("ticket:$ticketId")
    listOf(
      "support.new_message",
      "support.support_message",
      "support.read_receipt"
    ).forEach { ev -> listeners += ev to RealtimeService.on(ev) { launch { load() } } }
    // Only typing events whose senderType is "admin" show the indicator; any other sender is
    // ignored.
    listeners += "support.typing" to RealtimeService.on("support.typing") {
      if (it.get("senderType").string == "admin") showTyping()
    }
    // Re-render the header when the admin's presence changes.
    RealtimeService.adminOnline.collectOnView { renderHeader() }

    // Heartbeat every 30 s to keep our own presence alive while this scope is active.
    launch { while (isActive) {
      // runCatching keeps a failed heartbeat from ending the loop. The loop stops only when its
      // coroutine scope is cancelled.
      runCatching { ApiClient.post("/support/heartbeat", emptyMap<String, Any>()) }
      delay(30_000)
    } }
    // The header renders at once with the fallback subject, then fills in when load() finishes.
    renderHeader(); launch { load() }
  }

  override fun onDestroyView() {
    // Leaves the room and removes every registered listener before the view is torn down, so later
    // events no longer trigger reloads.
    RealtimeService.unsubscribe("ticket:$ticketId")
    listeners.forEach { (ev, id) -> RealtimeService.off(ev, id) }
    super.onDestroyView()
  }

  private suspend fun load() {
    // If the fetch fails, load returns quietly and the current state stays on screen.
    val d = runCatching { SupportService.detail(ticketId) }.getOrNull() ?: return
    // Keep optimistic messages, in flight or failed, but drop any the server has
    // now echoed back.
    val locals = messages.filter { it.isLocal }
    subject = d.subject
    status = d.status
    // For example, a pending local "Bonjour" is dropped once the server returns a message of mine
    // with the same text. A failed local message whose text never comes back stays at the end of
    // the list.
    messages = d.messages + locals.filterNot { l -> d.messages.any { it.isMine && it.message == l.message } }
    // The state is updated even without a view, so the next render shows the fresh data.
    if (!hasView) return
    renderHeader(); render()
    // Marks the thread read after rendering; a failure is ignored.
    runCatching { ApiClient.patch(ApiEndpoints.supportMessagesRead(ticketId)) }
    // Ask the server for the admin's presence when the socket hasn't reported it online.
    if (!RealtimeService.adminOnline.value)
      // The server is asked only while the flow reports offline, and the result is written back
      // into the shared flow.
      RealtimeService.adminOnline.value = SupportService.adminOnline()
  }

  /**
   * Any status other than "closed" or "resolved" counts as open for sending and for the menu
   * label.
   */
  private val canSend get() = status != "closed" && status != "resolved"

  /** Header presence dot + "En ligne"/"Hors ligne", live on the
   *  admin-online flow. */
  private fun renderHeader() {
    if (!hasView) return
    val ctx = requireContext()
    val online = RealtimeService.adminOnline.value
    b.subject.text = subject.ifEmpty { "Support" }
    b.presence.text = when {
      adminTyping -> "ecrit…"           // typing wins
      online -> "En ligne"
      else -> "Hors ligne"
    }
    // Drawn glyph only — never a bullet/pill from the label.
    val dot = ctx.getDrawable(R.drawable.live_dot)!!.mutate()
    dot.setTint(ctx.col(if (online) R.color.success else R.color.tertiary_label))
    dot.setBounds(0, 0, ctx.dpi(6), ctx.dpi(6))
    b.presence.setCompoundDrawablesRelative(dot, null, null, null)
    // The title box passes the window insets on without applying them.
    ViewCompat.setOnApplyWindowInsetsListener(b.titleBox) { _, insets ->
      insets
    }
    // The composer and the closed banner are always shown one at a time, never both.
    b.composer.visibility = if (canSend) View.VISIBLE else View.GONE
    b.closed.visibility = if (canSend) View.GONE else View.VISIBLE
  }

  /** Flatten into date separators + messages. */
  private fun render() {
    val rows = mutableListOf<Any>()
    messages.forEachIndexed { i, m ->
      if (i == 0 || !sameDay(m.createdAt, messages[i - 1].createdAt))
        rows += Format.date(m.createdAt)
      rows += m
    }
    if (adminTyping) rows += TYPING
    adapter.submit(rows)
    // coerceAtLeast keeps an empty list at position 0 instead of -1.
    b.messages.scrollToPosition((rows.size - 1).coerceAtLeast(0))
  }

  /**
   * Compares calendar days in the device's default time zone, so two instants near midnight can
   * fall on different days depending on the zone.
   */
  private fun sameDay(a: Date, b: Date): Boolean {
    val ca = Calendar.getInstance().apply { time = a }
    val cb = Calendar.getInstance().apply { time = b }
    return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) &&
      ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR)
  }

  private suspend fun send(text: String, image: Bitmap? = null) {
    // Optimistic bubble first. It stays on screen, marked failed, if the send fails.
    val local = SupportMessage.local(text)
    // The bubble is added and rendered before any network work, so it appears immediately.
    messages = messages + local
    render()
    try {
      // The image is uploaded first, and its URL is sent with the text; a failed upload also ends
      // in the catch below.
      val url = image?.let { ImageUpload.upload(it, "support") }
      SupportService.send(ticketId, text, url)
      load()  // swap the optimistic bubble for the server-confirmed one
    } catch (e: Exception) {
      // The message is matched by its local id. The failed copy stays local, so later loads keep
      // it unless the server returns a message of mine with the same text.
      messages = messages.map { if (it.id == local.id) it.copy(sending = false, failed = true) else it }
      if (hasView) render()
      toastError(e)
    }
  }

  /** Throttled typing signal — sent over the socket and over HTTP. */
  private fun userTyping() {
    val now = System.currentTimeMillis()
    // Keystrokes at 0, 1500 and 2100 ms send signals only at 0 and 2100 ms.
    if (now - lastTypingSent < 2000) return
    lastTypingSent = now
    // The same signal goes out on the socket and by HTTP; the HTTP failure is ignored.
    RealtimeService.send(mapOf("type" to "typing", "ticketId" to ticketId))
    launch { runCatching { ApiClient.post(ApiEndpoints.supportTyping(ticketId), emptyMap<String, Any>()) } }
  }

  /** Show the animated typing indicator as a row under the messages, and
   *  reset the 3 s clear timer. */
  private fun showTyping() {
    adminTyping = true
    renderHeader(); render()
    // Cancelling the old timer makes the indicator last 3 s from the latest event and not from the
    // first.
    typingClear?.cancel()
    typingClear = launch {
      delay(3000)
      adminTyping = false
      // hasView is checked because the timer can fire after the view is gone.
      if (hasView) { renderHeader(); render() }
    }
  }

  private suspend fun setClosed(close: Boolean) {
    try {
      val url = if (close) ApiEndpoints.supportClose(ticketId) else ApiEndpoints.supportReopen(ticketId)
      ApiClient.patch(url)
      load()
    } catch (e: Exception) {
      toastError(e)
    }
  }

  private fun menu(anchor: View) {
    val popup = PopupMenu(requireContext(), anchor)
    // A single item whose label depends on canSend when the menu opens.
    popup.menu.add(if (canSend) "Fermer la demande" else "Rouvrir la demande")
    // canSend is read again at click time: true closes the ticket and false reopens it. Returning
    // true consumes the click.
    popup.setOnMenuItemClickListener { launch { setClosed(canSend) }; true }
    popup.show()
  }

  private inner class MessagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var rows: List<Any> = emptyList()

    override fun getItemCount() = rows.size
    /**
     * The view types are 0 for a date label, 1 for a message and 2 for the typing row.
     */
    override fun getItemViewType(position: Int) = when (rows[position]) {
      TYPING -> 2
      is String -> 0
      else -> 1
    }

    fun submit(new: List<Any>) {
      // For example, old [A, B] and new [A, B, C] inserts one row at 2. Any other change, such as
      // removing the typing row, refreshes the whole list.
      val appended = new.size > rows.size && new.take(rows.size) == rows
      val old = rows.size
      rows = new
      if (appended) notifyItemRangeInserted(old, new.size - old) else notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val ctx = parent.context
      val view: View = when (viewType) {
        // A date label, drawn as a centered capsule inside a padded frame.
        0 -> FrameLayout(ctx).apply {
          setPadding(0, ctx.dpi(8), 0, ctx.dpi(8))
          addView(TextView(ctx).apply {
            style(11f, Fonts.semibold(ctx), ctx.col(R.color.secondary_label))
            background = ctx.capsule(ctx.col(R.color.fill))
            setPadding(ctx.dpi(10), ctx.dpi(4), ctx.dpi(10), ctx.dpi(4))
          }, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
          ))
        }
        2 -> typingBubble()
        else -> LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
      }
      // Every row spans the full width so the gravity inside it can push bubbles to either side.
      view.layoutParams = RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
      )
      return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      // The typing row needs no binding, a date row sets its label text, and a message row is
      // rebuilt.
      when (val r = rows[position]) {
        is String -> if (r != TYPING) (holder.itemView as FrameLayout)
          .getChildAt(0).let { (it as TextView).text = r }
        is SupportMessage -> (holder.itemView as LinearLayout).bindBubble(r)
      }
    }

    private fun LinearLayout.bindBubble(m: SupportMessage) {
      val ctx = context
      // Recycled rows are cleared and rebuilt from scratch on every bind.
      removeAllViews()
      gravity = if (m.isMine) Gravity.END else Gravity.START
      // A 50 dp inset on the side opposite the sender limits the bubble width.
      setPadding(
        if (m.isMine) ctx.dpi(50) else 0, ctx.dpi(3), if (m.isMine) 0 else ctx.dpi(50), ctx.dpi(3)
      )

      // Admin sender label — the thread can mix several admins.
      if (!m.isMine && m.senderName.isNotEmpty()) {
        addView(TextView(ctx).apply {
          text = m.senderName
          style(11f, Fonts.medium(ctx), ctx.col(R.color.secondary_label))
          setPadding(ctx.dpi(4), 0, 0, ctx.dpi(4))
        })
      }

      val bubble = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(ctx.dpi(15), ctx.dpi(11), ctx.dpi(15), ctx.dpi(11))
        background = GradientDrawable().apply {
          val r = ctx.dp(22)
          val tail = ctx.dp(6)
          // The radii go top-left, top-right, bottom-right, bottom-left, each as an x,y pair. My
          // bubbles get the small tail at the bottom-right, and others get it at the bottom-left.
          cornerRadii = if (m.isMine)
            floatArrayOf(r, r, r, r, tail, tail, r, r)
          else
            floatArrayOf(r, r, r, r, r, r, tail, tail)
          setColor(if (m.isMine) ctx.col(R.color.brand) else ctx.col(R.color.card))
        }
        // A pending bubble is faded.
        alpha = if (m.sending) 0.7f else 1f
      }
      m.attachmentUrl?.let { url ->
        bubble.addView(ImageView(ctx).apply {
          scaleType = ImageView.ScaleType.CENTER_CROP
          background = ctx.rounded(ctx.col(R.color.fill), 14)
          clipToOutline = true
          // Coil loads the URL into this ImageView asynchronously with a crossfade; the rounded
          // fill shows until the image arrives.
          val request = ImageRequest.Builder(context).data(url).target(this)
            .crossfade(true)
            .build()
          Coil.imageLoader(context).enqueue(request)
        }, LinearLayout.LayoutParams(ctx.dpi(200), ctx.dpi(150)))
      }
      // The text is hidden only when it is the photo placeholder and an attachment exists, so a
      // captioned image still shows its text.
      if (m.message.isNotEmpty() && !(m.attachmentUrl != null && m.message == "📷 Photo"))
        bubble.addView(TextView(ctx).apply {
          text = m.message
          style(17f, Fonts.regular(ctx),
            if (m.isMine) Color.WHITE else ctx.col(R.color.label), -0.20f)
        }, LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { if (m.attachmentUrl != null) topMargin = ctx.dpi(6) })
      addView(bubble, LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
      ))

      // Timestamp + iMessage-style delivery state for the user's own messages
      // (clock while sending, single check on the server echo, red on failure).
      addView(LinearLayout(ctx).apply {
        gravity = Gravity.CENTER_VERTICAL
        setPadding(ctx.dpi(4), ctx.dpi(4), ctx.dpi(4), 0)
        addView(TextView(ctx).apply {
          text = Format.time(m.createdAt)
          style(10f, Fonts.medium(ctx), ctx.col(R.color.tertiary_label))
        })
        if (m.isMine) {
          // iMessage-style receipts: clock pending, single check once sent,
          // doucle coches brand quand l'admin a lu.
          addView(ImageView(ctx).apply {
            // The icon is chosen in priority order: failed, then sending, then read, then sent.
            setImageResource(when {
              m.failed -> R.drawable.ic_warning
              m.sending -> R.drawable.ic_clock
              m.isRead -> R.drawable.ic_done_all
              else -> R.drawable.ic_check
            })
            // The tint is danger on failure, brand when read, and tertiary otherwise.
            imageTintList = ColorStateList.valueOf(
              ctx.col(when { m.failed -> R.color.danger
                             m.isRead -> R.color.brand
                             else -> R.color.tertiary_label })
            )
          }, LinearLayout.LayoutParams(ctx.dpi(12), ctx.dpi(12)).apply {
            marginStart = ctx.dpi(3)
          })
        }
      })
    }

    private fun typingBubble(): View {
      val ctx = requireContext()
      val bubble = LinearLayout(ctx).apply {
        setPadding(ctx.dpi(14), ctx.dpi(13), ctx.dpi(14), ctx.dpi(13))
        // A radius of 999 gives a pill shape whatever the bubble's height.
        background = ctx.rounded(ctx.col(R.color.card), 999)
      }
      val dots = List(3) {
        View(ctx).apply { background = ctx.oval(ctx.col(R.color.secondary_label)) }
      }
      dots.forEachIndexed { i, d ->
        bubble.addView(d, LinearLayout.LayoutParams(ctx.dpi(7), ctx.dpi(7)).apply {
          if (i > 0) marginStart = ctx.dpi(4)
        })
      }
      // One cycle of 0..2π takes 1000 ms. Each dot lags the previous by 0.8 rad and bobs ±3 dp.
      // It runs only while the row is on screen, so a recycled or destroyed row stops its own.
      val bob = ValueAnimator.ofFloat(0f, (Math.PI * 2).toFloat()).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
          val t = it.animatedValue as Float
          // At t = 0 the dots sit at sin(0), sin(0.8) ≈ 0.72 and sin(1.6) ≈ 1.0, times 3 dp, which
          // is about 0, 2.15 and 3.0 dp.
          dots.forEachIndexed { i, d -> d.translationY = (kotlin.math.sin(t + i * 0.8) * ctx.dp(3)).toFloat() }
        }
      }
      // The outer wrapper carries the attach listener that starts and stops the animation.
      return LinearLayout(ctx).apply {
        addView(bubble)
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
          override fun onViewAttachedToWindow(v: View) = bob.start()
          override fun onViewDetachedFromWindow(v: View) = bob.cancel()
        })
      }
    }
  }
}
