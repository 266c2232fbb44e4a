/*
 * Tests ShopService against a MockApi that is started before and stopped after each test. The list
 * test shows how loose server values are normalised. The create test checks that the request body
 * holds only the fields that were set and that image upload returns the server's URLs. It also
 * checks that a refused delete surfaces as an ApiError carrying the status and the server's
 * message.
 */
package com.lorraren.app.features.shops

import com.lorraren.app.core.network.ApiError
import com.lorraren.app.core.network.MockApi
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShopsRulesTest {

    private lateinit var api: MockApi

    @Before
    fun setUp() { api = MockApi().start() }

    @After
    fun tearDown() = api.stop()

    @Test
    fun listTreatsBlanksAsMissingAndRewritesImageHosts() = runBlocking<Unit> {
        // Shop 7 mixes types: a numeric id, a blank quarter and an empty address, a comma-decimal
        // latitude string, and string isPrimary and sortOrder. Shop 8 has a string id and only a
        // latitude.
        api.on("GET /shops", 200 to """{"data":[
            {"id":7,"label":"Akwa","city":"Douala","quarter":" ","address":"","latitude":"4,05","longitude":9.7,"isPrimary":"1",
             "images":[{"id":1,"imageUrl":"http://minio:9000/shops/a.jpg","sortOrder":"2"}]},
            {"id":"8","label":"Bali","latitude":4.1}]}""")
        val (a, b) = ShopService.list()
        assertEquals("7", a.id)
        // Blank and empty strings both become null.
        assertNull(a.quarter ?: a.address)
        assertEquals("Douala", a.fullAddress)
        assertEquals(4.05, a.latitude!!, 0.0)
        assertTrue(a.isPrimary && a.hasLocation)
        // The image URL's host is replaced by the API server's host, while the scheme, port and
        // path stay.
        assertEquals(ShopImage("1", "http://${api.server.url("/").host}:9000/shops/a.jpg", 2), a.images.single())
        // A lone latitude does not count as a location.
        assertFalse(b.isPrimary || b.hasLocation)
        // With the address empty, fullAddress joins quarter and then city.
        assertEquals("Q, C", Shop("9", "X", city = "C", quarter = "Q", address = "").fullAddress)
    }

    @Test
    fun createSendsOnlySetFieldsAndRefusedDeleteKeepsServerMessage() = runBlocking<Unit> {
        api.on("POST /shops", 201 to """{"id":"12","data":{"id":"12"}}""")
        assertEquals("12", ShopService.create(Shop("", "Akwa", latitude = 4.0)))
        val sent = JSONObject(api.calls[0].body.readUtf8())
        // Unset fields are left out, yet isPrimary is sent although it was never given.
        assertEquals(setOf("label", "isPrimary", "latitude"), sent.keys().asSequence().toSet())

        api.on("POST /shops/12/images", 200 to """{"data":[{"imageUrl":"http://h/shops/server.jpg"}]}""")
        // The returned list comes from the response, not from the local path passed in.
        assertEquals(listOf("http://h/shops/server.jpg"), ShopService.addImages("12", listOf("local.jpg")))

        api.on("DELETE /shops/12", 409 to """{"error":{"message":"Boutique liee a une commande en cours"}}""")
        val e = try { ShopService.delete("12"); null } catch (e: ApiError) { e }
        assertEquals(409 to "Boutique liee a une commande en cours", e?.status to e?.message)
    }
}
