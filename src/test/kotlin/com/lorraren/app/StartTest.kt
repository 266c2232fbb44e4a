/*
 * Drives the whole app through AppTest's launch, click and waitUntil helpers and checks start-up,
 * tab navigation, server change, sign-out, token renewal and activity tracking. Five of the six
 * tests start with launchSignedIn, which returns the signed-in email. Assertions mix what is on
 * screen (current(), findText) with server-side state (server.state sessions, products,
 * trackingLogs) and with singletons such as UserSession, SecureStore, Prefs and AuthRepository.
 * Navigation and network calls finish asynchronously, so the checks poll with waitUntil instead of
 * relying on a fixed order.
 */
package com.lorraren.app

import androidx.test.core.app.ApplicationProvider
import com.lorraren.app.core.config.Prefs
import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.core.session.UserSession
import com.lorraren.app.core.storage.SecureStore
import com.lorraren.app.core.tracking.ActivityTracker
import com.lorraren.app.features.auth.AuthRepository
import com.lorraren.app.features.auth.LoginFragment
import com.lorraren.app.features.auth.OnboardingFragment
import com.lorraren.app.features.cart.CartFragment
import com.lorraren.app.features.cart.CartItem
import com.lorraren.app.features.cart.CartStore
import com.lorraren.app.features.catalog.CatalogFragment
import com.lorraren.app.features.home.HomeFragment
import com.lorraren.app.features.orders.OrdersFragment
import com.lorraren.app.features.profile.AccountFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 1, 24, 25 and 26: the app's start, sign-out, session renewal and activity tracking. */
class StartTest : AppTest() {

    @Test
    fun firstRunGoesFromSplashThroughOnboardingToSignIn() {
        launch()
        // Right after launch the splash is showing. It is matched by simple class name, not by
        // type.
        assertEquals("SplashFragment", current()!!.javaClass.simpleName)
        // Turned, then put away, while the splash shows: back on screen, the start goes on.
        controller!!.recreate()
        assertEquals("SplashFragment", current()!!.javaClass.simpleName)
        // The app is paused and stopped, left idle for 3 s, then resumed. The start sequence must
        // carry on to onboarding afterwards instead of stalling.
        controller!!.pause().stop()
        idle(3000)
        controller!!.start().resume()
        waitUntil { current() is OnboardingFragment }
        // Skipping onboarding must both lead to sign-in and set onboardingDone, which is checked
        // below.
        click("Passer")
        waitUntil { current() is LoginFragment }
        assertTrue(AuthRepository.onboardingDone)
    }

    @Test
    fun storedSessionGoesStraightToTheTabsWhoseRootsLoad() {
        val email = launchSignedIn()
        assertEquals(email, UserSession.current.email)
        // Each tab label is paired with the fragment class expected once that tab is clicked.
        // isInstance also accepts subclasses.
        val roots = listOf("Catalogue" to CatalogFragment::class, "Panier" to CartFragment::class,
            "Commandes" to OrdersFragment::class, "Accueil" to HomeFragment::class, "Compte" to AccountFragment::class)
        for ((tab, root) in roots) {
            click(tab)
            waitUntil { root.isInstance(current()) }
        }
        // The account tab, last in the loop, must show the signed-in email.
        waitUntil { findText(email) != null }
    }

    @Test
    fun changedServerUrlClearsSessionAndCart() {
        launchSignedIn()
        val product = server.state.products.values.first()
        // A cart line with quantity 2 puts cart data into storage, so the server change has
        // something to wipe.
        CartStore.add(CartItem(product.id, product.name, "", product.price, 2, null, null))
        closeApp()
        // commit writes synchronously, so the old URL is stored before onCreate reads it. The
        // stored base URL then differs from the one the test server uses.
        Prefs.prefs.edit().putString("lorraren_api_base_url", "http://old.example/api").commit()
        // Calling onCreate directly reruns application start-up, which is expected to see the
        // different URL and drop both the cart and the session.
        ApplicationProvider.getApplicationContext<LorrarenApplication>().onCreate()
        assertEquals(null, Prefs.prefs.getString("lorraren_cart_items", null))
        assertFalse(AuthRepository.isLoggedIn)
        launch()
        waitUntil { current() is LoginFragment }
    }

    @Test
    fun signOutCallsTheServerAndReturnsToSignIn() {
        launchSignedIn()
        // The refresh token is kept before sign-out so the matching server session can be found
        // afterwards.
        val refresh = SecureStore.get(SecureStore.Key.REFRESH_TOKEN)
        click("Compte")
        waitUntil { findText("Se deconnecter") != null }
        click("Se deconnecter")
        waitUntil { findText("Se deconnecter ?") != null }
        // button1 is the dialog's positive button; clicking it confirms the sign-out.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.widget.Button>(android.R.id.button1).performClick()
        waitUntil { current() is LoginFragment }
        // Sign-out must reach the server: the session holding that refresh token is marked
        // revoked.
        assertTrue(server.state.sessions.values.first { it.refreshToken == refresh }.revoked)
        assertFalse(AuthRepository.isLoggedIn)
    }

    @Test
    fun expiredTokenIsRenewedAndTheRequestSucceeds() {
        launchSignedIn()
        val old = SecureStore.get(SecureStore.Key.AUTH_TOKEN)!!
        // The server now rejects the current access token, so the next call is refused and
        // ApiClient has to recover.
        server.expireToken(old)
        // The API is called directly, so the renewal and the retry must both happen within this
        // single call.
        val profile = runBlocking { ApiClient.get("/profile") }
        assertEquals(UserSession.current.email, profile["data"]["email"].stringValue)
        // A new access token must have been stored.
        assertNotEquals(old, SecureStore.get(SecureStore.Key.AUTH_TOKEN))
    }

    @Test
    fun activityReachesTrackingLogsOnlyWhileSignedIn() {
        val email = launchSignedIn()
        click("Catalogue")
        // Half a second lets the catalog page view and its API calls be recorded before flush
        // sends the buffer.
        idle(500)
        ActivityTracker.flush()
        waitUntil { server.state.trackingLogs.any { it.optString("action") == "page_view" } }
        val id = UserSession.current.id
        assertTrue(server.state.trackingLogs.any { it.optString("action") == "api_call" && it.optString("userId") == id })
        // Only the local session is cleared, with no server call, so the tracker sees a signed-out
        // user.
        AuthRepository.clearLocalSession()
        val before = server.state.trackingLogs.size
        ActivityTracker.trackPageView("Catalogue")
        ActivityTracker.flush()
        // The short sleep gives any stray batch time to arrive; the log count must stay unchanged.
        Thread.sleep(300)
        assertEquals(before, server.state.trackingLogs.size)
        assertTrue(email.isNotEmpty())
    }
}
