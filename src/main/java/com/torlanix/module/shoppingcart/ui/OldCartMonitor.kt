/*
 * Reports each entry into the old cart screen in two ways. It logs the cart-v2 flag, the last view
 * type and a new random UUID as events, then records an OldCartException whose message carries the
 * same UUID and view type, so the two records can be matched.
 */
package com.torlanix.module.shoppingcart.ui

import android.content.Context

import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.agatha.AppProxyLogger
import com.torlanix.base.config.ShoppingCartWebViewPrefs
import com.torlanix.core.analytics.crashlytics.NyCrashlytics
import com.torlanix.core.model.agatha.AgathaEventData

import java.util.UUID

class OldCartMonitor {
    fun reportOldCartEntry(context: Context) {
        val crashlytics = NyCrashlytics.getInstance()
        val analyticsManager = AnalyticsManager.getInstance()
        val logger = AppProxyLogger.getInstance(context)
        val isCartV2Enable = ShoppingCartWebViewPrefs(context).isCartV2Enabled()
        val lastView = analyticsManager.lastViewType
        // A new UUID is made on each call and shared by the logged event and the exception
        // message.
        val eventUuid = UUID.randomUUID().toString()

        logger.logEvents(
            listOf(
                AgathaEventData.create("isCartV2Enable", isCartV2Enable),
                AgathaEventData.create("lastView", lastView),
                AgathaEventData.create("eventUUID", eventUuid),
            )
        )
        crashlytics.setCartV2Enabled(isCartV2Enable)
        crashlytics.recordException(OldCartException("EnteringOldCart! UUID: $eventUuid, viewFrom: $lastView"))
    }
}
