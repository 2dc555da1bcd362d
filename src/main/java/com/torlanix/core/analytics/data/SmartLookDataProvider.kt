package com.torlanix.core.analytics.data

/** What Smartlook tracking asks the app at the moment of each event. */
interface SmartLookDataProvider {
    fun isLoggedIn(): Boolean

    fun getMemberCardLevel(): Int?
}
