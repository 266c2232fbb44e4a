/*
 * Tests the support ticket model and SupportService against a MockApi restarted for each test. It
 * covers how a status maps to a closed state and to a label with a colour, and where create and
 * detail find their values in two response shapes. It also checks how send builds the message body
 * and turns a 409 into an ApiError carrying the server's message. Requests the service made are
 * read back by index through body.
 */
package com.lorraren.app.features.support

import com.lorraren.app.R
import com.lorraren.app.core.network.ApiError
import com.lorraren.app.core.network.Json
import com.lorraren.app.core.network.MockApi
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupportRulesTest {

    private lateinit var api: MockApi

    @Before
    fun setUp() { api = MockApi().start() }

    @After
    fun tearDown() = api.stop()

    /**
     * Parses the JSON body of the i-th request the mock received, indexed in the order the calls
     * were made.
     */
    private fun body(i: Int) = JSONObject(api.calls[i].body.readUtf8())

    @Test
    fun resolvedCountsAsClosedAndMissingStatusAsOpen() {
        // putOpt skips a null status, so ticket(null) carries no status key at all.
        fun ticket(status: String?) = SupportTicket.from(Json.parse(JSONObject().put("id", "7").putOpt("status", status).toString()))
        assertTrue(ticket("resolved").isClosed)
        assertEquals("Ferme" to R.color.secondary_label, ticket("resolved").statusLabel)
        assertFalse(ticket("pending").isClosed)
        assertEquals("En cours" to R.color.warning, ticket("pending").statusLabel)
        val none = ticket(null)
        // A missing status reads as open.
        assertEquals("open", none.status)
        assertFalse(none.isClosed)
        assertEquals("Ouvert" to R.color.success, none.statusLabel)
    }

    @Test
    fun createReadsIdAtTopOrUnderDataAndDetailEitherShape() = runBlocking<Unit> {
        // Three queued answers: a top-level id wins over data.id, then data.id alone is used, and
        // an empty body gives an empty id.
        api.on("POST /support/tickets", 201 to """{"id":41,"data":{"id":"x"}}""", 201 to """{"data":{"id":"42"}}""", 201 to "{}")
        assertEquals("41", SupportService.create("Retard", "Toujours rien", "delivery"))
        assertEquals("42", SupportService.create("Retard", "Toujours rien", "delivery"))
        assertEquals("", SupportService.create("Retard", "Toujours rien", "delivery"))
        // The first create sent medium priority although none was passed.
        assertEquals("medium", body(0).getString("priority"))

        // The first detail comes wrapped in data, and the second comes at top level with no
        // status, which reads as open.
        api.on("GET /support/tickets/7", 200 to """{"data":{"subject":"A","status":"closed","messages":[{"id":"m1"}]}}""",
            200 to """{"subject":"B","messages":[]}""")
        val (s1, st1, m1) = SupportService.detail("7")
        assertEquals(listOf("A", "closed", "m1"), listOf(s1, st1, m1.single().id))
        assertEquals("B" to "open", SupportService.detail("7").let { it.subject to it.status })
    }

    @Test
    fun closedTicketRefusesAMessageWithTheServersWordsAndPhotosAreDeclared() = runBlocking<Unit> {
        api.on("POST /support/tickets/7/messages", 201 to "{}",
            409 to """{"error":{"message":"Ce ticket est ferme. Rouvrez-le pour ecrire."}}""")
        // An empty text with an image URL sends an attachment declared as an image named
        // photo.jpg.
        SupportService.send("7", "", "http://h/support/p.png")
        val photo = body(0)
        assertEquals("image" to "photo.jpg", photo.getString("attachmentType") to photo.getString("attachmentName"))

        val e = try { SupportService.send("7", "Bonjour"); null } catch (e: ApiError) { e }
        assertEquals(409, e?.status)
        assertEquals("Ce ticket est ferme. Rouvrez-le pour ecrire.", e?.message)
        // Without an attachment, the body carries only the message key.
        assertEquals(setOf("message"), body(1).keys().asSequence().toSet())
    }
}
