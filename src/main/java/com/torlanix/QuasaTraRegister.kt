package com.torlanix

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.quasatra.app.morpheus.platformevent.PlatformAction
import com.quasatra.app.morpheus.platformevent.actions.app.AddToCartActionPayload
import com.quasatra.app.morpheus.platformevent.actions.app.CheckoutActionPayload
import com.quasatra.app.morpheus.platformevent.actions.tracking.DeleteFavTrackingPayload
import com.quasatra.app.morpheus.platformevent.actions.tracking.InsertFavTrackingPayload
import com.quasatra.app.morpheus.platformevent.actions.tracking.PageViewTrackingPayload
import com.quasatra.app.morpheus.platformevent.actions.tracking.SelectContentTrackingPayload
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.helper.FavoriteHelper
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.router.ShoppingCartNavigator
import com.torlanix.core.design.cloud.DCPlatformEventListener
import com.torlanix.core.design.cloud.QuasaTraAppProvider
import com.torlanix.core.design.cloud.QuasaTraInitializer

import kotlinx.coroutines.launch

/**
 * Registers the design-cloud platform actions (QuasaTraInitializer.registerActions) for the main
 * screen [context]: add to cart and checkout go to the shop's cart, favourites to the favourites
 * kept on the device, the tracking actions to the app's analytics. Registering again replaces the
 * earlier ones; the screen removes its own when it is destroyed, as it does its other actions.
 */
object QuasaTraRegister {
    /** The actions each main screen still alive registered last. */
    private val registered = HashMap<Context, Set<PlatformAction<*>>>()

    fun register(context: Context) {
        val app = QuasaTraAppProvider.getInstance().getQuasaTraApp() ?: return
        val before = app.platformEventCenter.registeredActions
        QuasaTraInitializer.registerActions(app, PlatformEvents(context))
        registered[context] = app.platformEventCenter.registeredActions - before
    }

    /** Removes the actions [context] registered, those still registered under their names. */
    fun unregister(context: Context) {
        val center = QuasaTraAppProvider.getInstance().getQuasaTraApp()?.platformEventCenter ?: return
        registered.remove(context)?.forEach(center::unregisterAction)
    }

    private class PlatformEvents(private val context: Context) : DCPlatformEventListener {
        private val analytics get() = AnalyticsManager.getInstance()

        /** Puts the SKU in the cart and says whether that worked; [then] follows a success. */
        private fun insert(salePageId: String?, skuId: String?, quantity: Int, then: () -> Unit = {}) {
            val owner = context as? LifecycleOwner ?: return
            owner.lifecycleScope.launch {
                val answer = runCatching {
                    WebApiClient.insertShoppingCartItem(salePageId!!.toInt(), skuId!!.toInt(), quantity)
                }.getOrNull()
                val added = answer?.get("ReturnCode")?.asString == "API0001"
                Toast.makeText(
                    context,
                    if (added) R.string.product_sku_added_to_cart else R.string.product_sku_add_to_cart_failed,
                    Toast.LENGTH_SHORT,
                ).show()
                if (added) {
                    ShoppingCartCountHelper.refreshCount(null)
                    then()
                }
            }
        }

        override fun addToCart(payload: AddToCartActionPayload) = insert(payload.salePageId, payload.skuId, payload.quantity)

        /** Buy now: the SKU goes into the cart, which then opens. */
        override fun checkout(payload: CheckoutActionPayload) =
            insert(payload.salePageId, payload.skuId, payload.quantity) { ShoppingCartNavigator(context).open() }

        override fun insertFav(salePageId: Int) = FavoriteHelper(context).addFavorite(salePageId)

        override fun deleteFav(salePageId: Int) = FavoriteHelper(context).remove(salePageId)

        override fun insertFavTracking(payload: InsertFavTrackingPayload) =
            analytics.trackAddToWishList(payload.itemId, payload.itemName, payload.price, payload.categoryName, payload.imageUrl)

        /** The analytics have no remove-from-wish-list event; it is kept as a breadcrumb. */
        override fun deleteFavTracking(payload: DeleteFavTrackingPayload) =
            analytics.trackCrashlyticsEventWithLabel(null, "deleteFav", payload.itemId)

        override fun selectContentTracking(payload: SelectContentTrackingPayload) = analytics.trackContentSelect(
            payload.contentType, payload.itemId, payload.itemName, payload.viewType, payload.viewId, payload.contentLink,
        )

        override fun pageViewTracking(payload: PageViewTrackingPayload) =
            analytics.trackPageView(payload.type, payload.viewUrl, payload.viewPreviousUrl, payload.title, payload.id)
    }
}
