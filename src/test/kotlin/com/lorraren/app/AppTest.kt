package com.lorraren.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lorraren.app.core.services.RealtimeService
import com.lorraren.app.features.auth.AuthRepository
import com.lorraren.app.features.cart.CartStore
import com.lorraren.app.features.main.MainFragment
import com.lorraren.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Base of the job tests: the app runs from MainActivity in Robolectric against the stand-in server (stubs/),
 * started once per test JVM and pointed at by the same settings a person would use.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: StubServer by lazy { StubServer().apply { start() } }
        private var counter = 0
        private val runApp = System.getProperty("lorraren.apiBaseUrl") != null
    }

    var controller: ActivityController<MainActivity>? = null
    val activity: MainActivity get() = controller!!.get()

    /**
     * Points the app at the stand-in (RunApp is pointed at a running server by these settings instead), and empties
     * the cart that a previous test left in memory, as a new process would have it.
     */
    @Before
    fun pointAtStandIn() {
        if (!runApp) {
            System.setProperty("lorraren.apiBaseUrl", server.apiBaseUrl)
            System.setProperty("lorraren.webSocketUrl", server.webSocketUrl)
            System.setProperty("lorraren.routeUrl", server.routeUrl)
        }
        CartStore.clear()
    }

    @After
    fun closeApp() {
        RealtimeService.disconnect()
        controller?.pause()?.stop()?.destroy()
        controller = null
        idle()
        CartStore.clear()
    }

    /** A fresh account on the stand-in, unique per test. */
    fun newEmail(): String = "user${System.nanoTime()}-${counter++}@test.example"

    /** Starts the app from its launcher activity; [waitUntil] then lets the splash and restore run. */
    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return activity
    }

    /** An account with a stored session (signed in through the app's own repository), [seed] run on the stand-in, then the app started on its tabs. */
    fun launchSignedIn(
        email: String = newEmail(), password: String = "secret123", kycStatus: String = "approved", seed: (email: String) -> Unit = {},
    ): String {
        server.addUser(email, password, kycStatus = kycStatus)
        seed(email)
        AuthRepository.onboardingDone = true
        runBlocking { AuthRepository.login(email, password) }
        launch()
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.root_container) is MainFragment && findText("Commandes") != null }
        return email
    }

    /** Animators running on the main thread, endless ones included. */
    fun animations(): Int = Class.forName("android.animation.AnimationHandler").getMethod("getAnimationCount").invoke(null) as Int

    /** Runs the main looper (and its clock) in small steps. */
    fun idle(ms: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** Lets background requests and the main looper run until [condition] holds (fake clock advances too). */
    fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle(50)
            if (condition()) return
            Thread.sleep(15)
        }
        fail("condition not met within $timeoutMs ms; screen: ${current()?.javaClass?.simpleName}, texts: ${texts().take(40)}")
    }

    /** The deepest visible fragment: the screen the user sees. */
    fun current(): Fragment? {
        var fm: FragmentManager = activity.supportFragmentManager
        var top: Fragment? = null
        while (true) {
            val next = fm.fragments.lastOrNull { it.isVisible && shown(it.requireView()) } ?: return top
            top = next
            fm = next.childFragmentManager
        }
    }

    inline fun <reified T : Fragment> screen(): T = current() as? T
        ?: throw AssertionError("expected ${T::class.java.simpleName}, on ${current()?.javaClass?.simpleName}")

    private fun views(root: View = activity.window.decorView): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    private fun shown(v: View): Boolean {
        var p: View? = v
        while (p != null) {
            if (p.visibility != View.VISIBLE) return false
            p = p.parent as? View
        }
        return true
    }

    /** Every text shown on screen (dialogs included). */
    fun texts(): List<String> = roots().flatMap { views(it) }.filter { it is TextView && shown(it) }
        .map { (it as TextView).text.toString() }.toList()

    private fun roots(): Sequence<View> = sequence {
        yield(activity.window.decorView)
        org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { yield(it) }
    }

    /** A shown TextView whose text contains [text]. */
    fun findText(text: String): TextView? = roots().flatMap { views(it) }
        .firstOrNull { it is TextView && shown(it) && it.text.toString().contains(text) } as TextView?

    /** Clicks the shown view holding [text], or the nearest clickable parent of it. */
    fun click(text: String) {
        var v: View = findText(text) ?: throw AssertionError("no \"$text\" on ${current()?.javaClass?.simpleName}: ${texts()}")
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        idle()
    }

    fun click(v: View) {
        v.performClick()
        idle()
    }
}
