/*
 * Search screen in which an empty field shows recent-search chips and any other text shows a
 * product list that reloads 350 ms after typing stops. Submitting, from the keyboard's search
 * action or a chip, records the query with the tracker and moves it to the front of the recents.
 * Recents live in shared prefs as one pipe-joined string and are re-read on every call. onBind
 * wires the listeners first, then draws the recents and focuses the field.
 */
package com.lorraren.app.features.catalog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo

import androidx.core.view.isVisible

import com.lorraren.app.R
import com.lorraren.app.base.BaseFragment
import com.lorraren.app.core.config.Prefs
import com.lorraren.app.core.tracking.ActivityTracker
import com.lorraren.app.databinding.FragmentSearchBinding
import com.lorraren.app.databinding.ViewProductListBinding
import com.lorraren.app.design.ChipView
import com.lorraren.app.design.capsule
import com.lorraren.app.design.col
import com.lorraren.app.design.hideKeyboard
import com.lorraren.app.design.showKeyboard
import com.lorraren.app.nav.pop

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/** Dedicated search: recent searches + an in-page results list. Writes search intent to the tracker. */
class SearchFragment : BaseFragment<FragmentSearchBinding>(FragmentSearchBinding::inflate) {

    override val pageName = "search"
    private lateinit var list: ProductListController
    private var debounce: Job? = null

    /**
     * An empty stored string splits to a single empty entry, which the filter drops, so no recents
     * gives an empty list.
     */
    private fun recents(): List<String> =
        Prefs.prefs.getString("lorraren_recent_searches", "")!!.split("|").filter { it.isNotEmpty() }
    private fun setRecents(v: List<String>) =
        Prefs.prefs.edit().putString("lorraren_recent_searches", v.joinToString("|")).apply()

    override fun onBind(savedInstanceState: Bundle?) {
        val c = requireContext()
        b.topBar.setTitle("Recherche")
        b.topBar.onBack { hideKeyboard(b.root); pop() }
        b.field.background = capsule(c, col(c, R.color.card))
        b.header.setBackgroundColor(col(c, R.color.canvas))
        b.content.padTopInset()
        placeCartBar(b.cartBar, b.content, false)

        list = ProductListController(this, ViewProductListBinding.bind(b.list.root), null, "Aucun resultat",
            "Essayez un autre mot-cle ou verifiez l'orthographe.")
        list.attach(b.scroll)

        b.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = onQueryChanged()
        })
        b.input.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_SEARCH) { submit(); true } else false
        }
        b.clearInput.setOnClickListener { b.input.setText("") }
        b.clear.setOnClickListener { setRecents(emptyList()); renderRecents() }

        renderRecents()
        // Posted so focus and the keyboard are requested once the field is attached and laid out.
        b.input.post { b.input.requestFocus(); showKeyboard(b.input) }
    }

    private fun renderRecents() {
        b.recentsHeader.isVisible = recents().isNotEmpty()
        b.recentChips.isVisible = recents().isNotEmpty()
        b.recentChips.removeAllViews()
        recents().forEach { q ->
            b.recentChips.addView(ChipView(requireContext()).set(q, R.drawable.ic_history).apply {
                // setText already fires onQueryChanged, and the cursor is moved to the end before
                // submitting.
                setOnClickListener { b.input.setText(q); b.input.setSelection(q.length); submit() }
            })
        }
    }

    private fun onQueryChanged() {
        val q = b.input.text.toString().trim()
        b.clearInput.isVisible = q.isNotEmpty()
        b.recents.isVisible = q.isEmpty()
        b.list.root.isVisible = q.isNotEmpty()
        // Only the last change within 350 ms reaches reload, because each keystroke cancels the
        // pending job; clearing the field cancels without reloading.
        debounce?.cancel()
        if (q.isEmpty()) return
        debounce = launch {
            delay(350)
            list.query = q; list.reload()
        }
    }

    private fun submit() {
        val q = b.input.text.toString().trim()
        if (q.isEmpty()) return
        hideKeyboard(b.root)
        ActivityTracker.trackAction("search", q) // search intent
        // Case-insensitive dedupe, newest first, capped at 8: recents [Lait, pain] plus a
        // submitted "PAIN" gives [PAIN, Lait].
        val updated = (listOf(q) + recents().filterNot { it.equals(q, ignoreCase = true) }).take(8)
        setRecents(updated); renderRecents()
        // Restarts the debounce so the list reloads with the trimmed query, even when the text
        // itself did not change.
        onQueryChanged()
    }
}
