package com.lorraren.app.base

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import com.lorraren.app.core.tracking.ActivityTracker
import com.lorraren.app.design.Toasts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Foundation for every screen.
 *
 *  - **ViewBinding** handled here, with the binding dropped in onDestroyView
 *    (no fragment-view leaks).
 *  - **`launch {}`** is bound to the *view* lifecycle — coroutines die with the
 *    screen, never outlive it.
 *  - **`collectOnView`** collects flows only while STARTED.
 *  - **Unified error/success handling** via toastError() / toastSuccess().
 *
 * Subclasses implement [onBind] instead of onViewCreated.
 */
abstract class BaseFragment<VB : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB,
) : Fragment() {

    private var _binding: VB? = null
    /**
     * This throws before onCreateView and after onDestroyView. Callbacks that can arrive late
     * should check hasView first.
     */
    val b: VB get() = _binding!!
    /** True only while the view exists — guard event arrival that can outlive it. */
    val hasView: Boolean get() = _binding != null

    /** Called once the binding is ready. */
    abstract fun onBind(savedInstanceState: Bundle?)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onBind(savedInstanceState)
    }

    /** Screen tracking page key; null disables page-view tracking. */
    protected open val pageName: String? = null

    override fun onResume() {
        super.onResume()
        pageName?.let { ActivityTracker.trackPageView(it) }
    }

    /** Held-in-memory fragments show/hide instead of onResume — count re-appearances as views. */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) onReappear()
    }

    /** Called when a hidden fragment is shown again; tracks a page view by default. */
    open fun onReappear() {
        pageName?.let { ActivityTracker.trackPageView(it) }
    }

    override fun onDestroyView() {
        _binding = null // drop reference — prevents view leaks
        super.onDestroyView()
    }

    /** Coroutine scoped to the *view* lifecycle — auto-cancelled on onDestroyView. */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job =
        viewLifecycleOwner.lifecycleScope.launch(block = block)

    /** Collect a flow only while the view is STARTED; cancels automatically. */
    fun <T> Flow<T>.collectOnView(action: suspend (T) -> Unit) {
        // viewLifecycleOwner throws when no view exists, so call this from onBind or later.
        // Collection stops below STARTED and restarts from scratch on each return to STARTED.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { collect { action(it) } }
        }
    }

    // Unified user feedback
    fun toastError(e: Throwable) {
        // Exceptions without a message fall back to a generic French text.
        Toasts.error(activity, e.message ?: "Une erreur est survenue")
    }

    fun toastSuccess(message: String) {
        Toasts.success(activity, message)
    }

    /** Edge-to-edge: push this view below the status bar, keeping its own padding. */
    protected fun View.padTopInset(extraDp: Int = 0) {
        // The padding at call time is captured once, so repeated inset passes replace the inset
        // part instead of stacking. Example: base 8px, status bar 24px and extraDp 4 at density 2
        // give 8 + 24 + 8 = 40px.
        val base = paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
            val top = insets.getInsets(
                WindowInsetsCompat.Type.statusBars()
            ).top
            // The dp conversion truncates toward zero.
            val d = (extraDp * resources.displayMetrics.density).toInt()
            v.setPadding(v.paddingLeft, base + top + d, v.paddingRight, v.paddingBottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // This asks for a fresh pass in case insets were dispatched before the listener was set.
        ViewCompat.requestApplyInsets(this)
    }

    /** Edge-to-edge: pad above the gesture bar (and the keyboard when shown). */
    protected fun View.padBottomInset(extraDp: Int = 0, ime: Boolean = true) {
        val base = paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
            val type = WindowInsetsCompat.Type.navigationBars() or
                // With both types combined, each side takes the larger inset. While the keyboard
                // is open, the bottom is the keyboard height, not nav bar plus keyboard.
                if (ime) WindowInsetsCompat.Type.ime() else 0
            val bottom = insets.getInsets(type).bottom
            val d = (extraDp * resources.displayMetrics.density).toInt()
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, base + bottom + d)
            insets
        }
        ViewCompat.requestApplyInsets(this)
    }
}

/** Reads a required Parcelable argument from this fragment's arguments. */
inline fun <reified T : Parcelable> Fragment.arg(key: String): T =
    BundleCompat.getParcelable(requireArguments(), key, T::class.java)!!
