/*
 * Checks StackHostFragment's navigation stack inside a bare FragmentActivity. The host creates its
 * root screen itself, and push hides the current screen and shows the new one. handleBack and pop
 * remove the top screen, popToRoot removes all pushed screens, and onDepthChanged reports each
 * change in order. settle idles the main looper so queued fragment transactions finish before each
 * check.
 */
package com.lorraren.app.nav

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StackHostFragmentTest {

    /**
     * A minimal screen whose view is an empty FrameLayout, enough for visibility checks.
     */
    class Screen : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(requireContext())
    }

    /**
     * Runs the main looper two seconds ahead so pending pushes and pops are applied before
     * asserting.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun pushPopAndPopToRoot() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = StackHostFragment.create(Screen::class.java)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val depths = mutableListOf<Int>()
        host.onDepthChanged = { depths += it }
        val root = host.childFragmentManager.fragments.single()
        assertTrue(root is Screen)
        // At depth 0 there is nothing to pop, so pop returns false.
        assertFalse(host.pop())

        val first = Screen()
        // push called on the root fragment reaches its host's stack.
        root.push(first)
        settle()
        assertEquals(1, host.depth)
        assertTrue(root.isHidden)
        assertTrue(first.isVisible)

        // A pushed screen reaches the same stack through its parent.
        assertSame(host, first.stack)
        val second = Screen()
        first.push(second)
        settle()
        assertEquals(2, host.depth)
        assertTrue(first.isHidden)

        assertTrue(host.handleBack())
        settle()
        assertEquals(1, host.depth)
        assertFalse(second.isAdded)
        assertTrue(first.isVisible)

        host.push(Screen())
        settle()
        host.push(Screen())
        settle()
        assertEquals(3, host.depth)
        host.popToRoot()
        settle()
        assertEquals(0, host.depth)
        // Only the root remains among the host's children, and the pushed screens are removed.
        assertEquals(listOf(root), host.childFragmentManager.fragments)
        assertTrue(root.isVisible)
        assertFalse(host.handleBack())
        // One callback per change: pushes to 1 and 2, back to 1, two pushes to 2 and 3, then a
        // single 0 for popToRoot.
        assertEquals(listOf(1, 2, 1, 2, 3, 0), depths)

        // Outside any stack, push and pop do nothing.
        val loose = Screen()
        activity.supportFragmentManager.beginTransaction().add(loose, "loose").commitNow()
        // A fragment added straight to the activity has no host, so these calls leave the host's
        // depth at 0.
        loose.push(Screen())
        loose.pop()
        settle()
        assertEquals(0, host.depth)
    }
}
