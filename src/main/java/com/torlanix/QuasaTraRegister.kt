package com.torlanix

import android.content.Context

import com.quasatra.app.morpheus.platformevent.actions.tracking.InsertFavTrackingAction
import com.quasatra.app.morpheus.platformevent.actions.tracking.PageViewTrackingAction
import com.quasatra.app.morpheus.platformevent.actions.tracking.SelectContentTrackingAction
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.core.design.cloud.QuasaTraAppProvider

/**
 * Registers the design-cloud tracking actions: wish-list adds, content selections and page views
 * from design-cloud pages go to the app's analytics. Registering again replaces the earlier ones.
 */
object QuasaTraRegister {
    @Suppress("UNUSED_PARAMETER")
    fun register(context: Context) {
        val app = QuasaTraAppProvider.getInstance().getQuasaTraApp() ?: return
        val analytics = AnalyticsManager.getInstance()
        app.platformEventCenter.apply {
            registerAction(InsertFavTrackingAction { p ->
                analytics.trackAddToWishList(p.itemId, p.itemName, p.price, p.categoryName, p.imageUrl)
            })
            registerAction(SelectContentTrackingAction { p ->
                analytics.trackContentSelect(p.contentType, p.itemId, p.itemName, p.viewType, p.viewId, p.contentLink)
            })
            registerAction(PageViewTrackingAction { p ->
                analytics.trackPageView(p.type, p.viewUrl, p.viewPreviousUrl, p.title, p.id)
            })
        }
    }
}
