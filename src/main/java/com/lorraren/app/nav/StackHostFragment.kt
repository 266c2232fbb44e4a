package com.lorraren.app.nav

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lorraren.app.R

/**
 * One independently navigable stack of child fragments, rooted at the fragment class passed
 * to [create]. Pushed screens go on the child back stack; the root itself is not on it.
 */
class StackHostFragment : Fragment(), BackHandling {

    /** Number of screens pushed above the root; 0 while only the root is showing. */
    val depth: Int get() = if (isAdded) childFragmentManager.backStackEntryCount else 0

    /** Invoked with the new depth whenever the child back stack changes. */
    var onDepthChanged: ((Int) -> Unit)? = null

    private val listener = FragmentManager.OnBackStackChangedListener { onDepthChanged?.invoke(depth) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(requireContext()).apply { id = R.id.stack_container }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Do NOT recreate the root after rotation — the child FragmentManager restores it.
        // Recreating it would discard the nested stack.
        if (childFragmentManager.findFragmentById(R.id.stack_container) == null) {
            // The root is rebuilt from its class name by the factory, so it needs a constructor
            // the factory can call. Arguments set without create() make the non-null assertion
            // throw.
            val root = childFragmentManager.fragmentFactory.instantiate(
                requireContext().classLoader,
                requireArguments().getString(ARG_ROOT)!!,
            )
            childFragmentManager.beginTransaction()
                .add(R.id.stack_container, root, TAG_ROOT)
                .commitNow()
        }
        // Registered once per view creation, so onDestroyView must remove it or a recreated view
        // would report each change twice.
        childFragmentManager.addOnBackStackChangedListener(listener)
    }

    override fun onDestroyView() {
        childFragmentManager.removeOnBackStackChangedListener(listener)
        super.onDestroyView()
    }

    /** The last visible child fragment, or the last child fragment if none is visible. */
    val top: Fragment?
        get() = childFragmentManager.fragments.lastOrNull { it.isVisible } ?: childFragmentManager.fragments.lastOrNull()

    /** Hides the current top screen and adds [fragment] above it on the back stack. Does
     *  nothing when this host is not added or its child state is already saved. */
    fun push(fragment: Fragment) {
        if (!isAdded || childFragmentManager.isStateSaved) return
        // Read the top before adding, so that hide() targets the old screen and not the new one.
        // The hidden screen stays added and keeps its state, and popping reverses the hide.
        val previous = top
        childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out)
            .apply { if (previous != null) hide(previous) }
            .add(R.id.stack_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    /** Pop one pushed screen, if any. Returns whether it did, so the caller knows whether to
     *  fall through to navigating away from this stack entirely. Does nothing once the child
     *  state is saved, where popBackStack() would throw. */
    fun pop(): Boolean {
        // Returning false at depth 0 leaves back handling to the caller.
        if (depth == 0 || childFragmentManager.isStateSaved) return false
        childFragmentManager.popBackStack()
        return true
    }

    fun popToRoot() {
        if (depth == 0 || childFragmentManager.isStateSaved) return
        // Entry 0 is the first pushed screen, because the root is never on the back stack. Popping
        // it inclusively clears every push and leaves the root showing; at depth 3, all three
        // screens go.
        val rootEntryId = childFragmentManager.getBackStackEntryAt(0).id
        childFragmentManager.popBackStack(rootEntryId, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun handleBack(): Boolean {
        return pop()
    }

    companion object {
        private const val ARG_ROOT = "root"
        private const val TAG_ROOT = "root"

        fun create(root: Class<out Fragment>): StackHostFragment = StackHostFragment().apply {
            arguments = Bundle().apply { putString(ARG_ROOT, root.name) }
        }
    }
}
