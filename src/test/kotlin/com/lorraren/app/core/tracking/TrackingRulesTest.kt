/*
 * Checks ActivityTracker's rules for buffering and sending: nothing is kept while signed out, and
 * the twentieth buffered event sends the batch at once. A bare MockWebServer turns each posted
 * batch into a list of "action:target" strings and queues it in batches, and next() takes one
 * within 10 s. buffered() reads the tracker's private lock and buffer fields by reflection, so the
 * test depends on those field names.
 */
package com.lorraren.app.core.tracking

import com.lorraren.app.core.session.UserSession
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class TrackingRulesTest {

    private val server = MockWebServer()
    private val batches = LinkedBlockingQueue<List<String>>()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val events = JSONObject(request.body.readUtf8()).getJSONArray("events")
                // Each event becomes action:target; optString gives an empty target when the event
                // has none.
                batches.put((0 until events.length()).map { events.getJSONObject(it).run { getString("action") + ":" + optString("target") } })
                return MockResponse().setBody("{}")
            }
        }
        server.start()
        System.setProperty("lorraren.apiBaseUrl", server.url("/api").toString())
        ActivityTracker.start() // the timed flush is 30 s away
        // Events left over from earlier tests are flushed and their batch taken, so the test
        // starts with an empty buffer.
        if (buffered() > 0) { ActivityTracker.flush(); next() }
    }

    @After
    fun tearDown() {
        UserSession.clear()
        System.clearProperty("lorraren.apiBaseUrl")
        server.shutdown()
    }

    private fun next(): List<String> = batches.poll(10, SECONDS) ?: throw AssertionError("no batch sent")

    /**
     * Reads a static field of ActivityTracker by name.
     */
    private fun field(name: String) = ActivityTracker::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)

    /** Events waiting in the tracker. */
    private fun buffered(): Int = synchronized(field("lock")) { (field("buffer") as List<*>).size }

    /**
     * Tracks n actions named prefix1 to prefixN and returns them as expected batch entries with
     * empty targets.
     */
    private fun actions(prefix: String, n: Int) = (1..n).map { "$prefix$it" }.onEach { ActivityTracker.trackAction(it) }.map { "$it:" }

    @Test
    fun signedOutAddsNothingAndTheTwentiethEventSends() {
        UserSession.clear()
        ActivityTracker.trackPageView("Cachee")
        actions("fantome", 25)
        // While signed out, neither page views nor actions are buffered, even past twenty.
        assertEquals(0, buffered())

        // Giving the session an id is enough to count as signed in.
        UserSession.mutate { it.copy(id = "u-track") }
        ActivityTracker.trackPageView("Visible")
        // The first page view after sign-in also records leaving Cachee, the page viewed earlier,
        // even though that view was not buffered.
        val first = listOf("page_leave:Cachee", "page_view:Visible") + actions("a", 17)
        // Nineteen events are buffered and nothing has been sent yet.
        assertNull(batches.poll(300, MILLISECONDS))
        ActivityTracker.trackAction("a18")
        assertEquals(first + "a18:", next())
    }
}
