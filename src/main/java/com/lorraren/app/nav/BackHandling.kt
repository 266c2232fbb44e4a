package com.lorraren.app.nav

/**
 * Opt-in hook for a fragment that wants to consume the back press before the
 * stack pops. Return true if the fragment handled it; false to let the stack pop.
 */
interface BackHandling {
    fun handleBack(): Boolean
}
