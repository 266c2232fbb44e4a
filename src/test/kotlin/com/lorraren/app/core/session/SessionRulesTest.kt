/*
 * Checks how UserSession.State builds fullName and initials from the name parts: blank parts are
 * skipped, initials are upper-cased, and an empty state gives empty strings.
 */
package com.lorraren.app.core.session

import org.junit.Assert.assertEquals
import org.junit.Test

class SessionRulesTest {

    @Test
    fun namesSkipWhatIsMissing() {
        val noFirst = UserSession.State(firstName = "", lastName = "diop")
        assertEquals("diop", noFirst.fullName)
        assertEquals("D", noFirst.initials)
        assertEquals("Awa", UserSession.State(firstName = "Awa", lastName = "  ").fullName)
        assertEquals("" to "", UserSession.State().let { it.fullName to it.initials })
    }
}
