/*
 * Checks Json's lenient reading of values, dates and ApiError messages, with no server involved.
 * The first test shows that reads never throw: a wrong index, key or type yields a value whose
 * exists is false or whose accessor returns null. The other two tests pin down the accepted
 * timestamp forms and the order in which ApiError.from picks a message.
 */
package com.lorraren.app.core.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonTest {

    @Test
    fun readsLooseValuesAndMissingOnes() {
        val j = Json.parse("""{"price":"12,5","qty":"4.9","whole":3.0,"half":3.5,"none":null,
            "yes":"YES","no":"nope","one":1,"lat":0,"list":[7],"obj":{"a":1}}""")
        // A comma decimal parses: "12,5" reads as 12.5.
        assertEquals(12.5, j["price"].double!!, 0.0)
        // "4.9" read as int gives 4, so the fraction is cut, not rounded.
        assertEquals(4, j["qty"].int)
        // A whole double reads as a string without ".0", while 3.5 keeps its fraction.
        assertEquals("3", j["whole"].string)
        assertEquals("3.5", j["half"].string)
        assertFalse(j["none"].exists)
        assertEquals("", j["none"].stringValue)
        assertTrue(j["yes"].bool)
        assertFalse(j["no"].bool)
        assertTrue(j["one"].bool)
        // A zero coordinate counts as missing and gives null.
        assertNull(j["lat"].coordinate)
        assertEquals(7, j["list"][0].int)
        assertFalse(j["list"][1].exists)
        assertFalse(j["obj"][0].exists)
        assertFalse(j["list"]["a"].exists)
        assertNull(j["obj"].string)
        // Text that is not JSON is kept as a plain string.
        assertEquals("<html>oops", Json.parse("<html>oops").string)
        assertFalse(Json.parse("  ").exists)
        // Array elements convert one by one, including the string "2".
        assertEquals(listOf(1, 2), Json.parse("[1,\"2\"]").array.map { it.intValue })
    }

    @Test
    fun readsEveryDateForm() {
        val tenUtc = 1709287200000L // 2024-03-01T10:00:00Z
        fun at(v: String) = Json.parse(v).date?.time
        assertEquals(tenUtc + 123, at("\"2024-03-01T10:00:00.123456Z\""))
        assertEquals(tenUtc, at("\"2024-03-01T12:00:00+02:00\""))
        // Offsets are applied and milliseconds kept: 11:00:00.500+01:00 becomes 10:00:00.500 UTC,
        // which is tenUtc + 500.
        assertEquals(tenUtc + 500, at("\"2024-03-01T11:00:00.500+01:00\""))
        assertEquals(tenUtc, at("\"2024-03-01T10:00:00Z\""))
        // A time without an offset is read as UTC, and digits past the milliseconds are dropped.
        assertEquals(tenUtc + 123, at("\"2024-03-01 10:00:00.123456\""))
        assertEquals(tenUtc, at("\"2024-03-01 10:00:00\""))
        assertEquals(tenUtc, at("\"2024-03-01T10:00:00\""))
        // An object with a date field is also read. A bare day means midnight UTC, ten hours
        // before tenUtc.
        assertEquals(tenUtc - 10 * 3600_000L, at("""{"date":"2024-03-01"}"""))
        // An impossible day gives null instead of rolling over into the next month.
        assertNull(at("\"2024-02-30\""))
        assertNull(at("\"demain\""))
        assertNull(at("null"))
    }

    @Test
    fun errorMessageFallsBackInOrderSkippingBlanks() {
        fun msg(body: String, status: Int = 400) = ApiError.from(status, Json.parse(body)).message
        // error.message comes first, then error as a string, then message, then detail. Blank
        // candidates are skipped.
        assertEquals("A", msg("""{"error":{"message":"A"},"message":"B"}"""))
        assertEquals("B", msg("""{"error":{"message":"  "},"message":"B","detail":"D"}"""))
        assertEquals("E", msg("""{"error":"E","message":"B"}"""))
        assertEquals("D", msg("""{"error":" ","message":"","detail":"D"}"""))
        // A body with no usable text falls back to "Erreur" followed by the status.
        assertEquals("Erreur 502", msg("<html>Bad gateway</html>", 502))
        assertEquals("Erreur 500", msg("", 500))
        val e = ApiError.from(422, Json.parse("""{"detail":"x"}"""))
        assertEquals(422, e.status)
        assertEquals("x", e.body["detail"].string)
    }
}
