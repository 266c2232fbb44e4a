package com.lorraren.app.nav

import androidx.fragment.app.Fragment

/**
 * Walk up to the nearest StackHostFragment ancestor. Returns null when the
 * fragment has no such ancestor.
 */
val Fragment.stack: StackHostFragment?
    get() {
        // The search starts at the parent, so a StackHostFragment finds its enclosing stack, not
        // itself.
        var current = parentFragment
        while (current != null) {
            if (current is StackHostFragment) return current
            current = current.parentFragment
        }
        return null
    }

/** Push onto the nearest stack; does nothing if there isn't one. */
fun Fragment.push(fragment: Fragment) {
    stack?.push(fragment)
}

/**
 * Does nothing when there is no ancestor stack.
 */
fun Fragment.pop() {
    stack?.pop()
}
