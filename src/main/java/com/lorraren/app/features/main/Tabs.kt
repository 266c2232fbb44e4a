package com.lorraren.app.features.main

import androidx.fragment.app.Fragment

/**
Static handles so fragments can push onto the tab stack / switch tabs without holding a MainFragment
reference. Goes through the weak reference to the current MainFragment and does nothing if it is gone.
 */
object Tabs {
    /**
     * tab defaults to null and is handed to MainFragment.open unchanged.
     */
    fun open(fragment: Fragment, tab: Tab? = null) {
        MainFragment.current?.get()?.open(fragment, tab)
    }
    fun select(tab: Tab) {
        MainFragment.current?.get()?.select(tab)
    }
}
