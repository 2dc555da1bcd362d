package com.torlanix.promotion

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.module.promotion.ui.v3.PromoteActivity
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.server
import com.torlanix.stubs.server.promotionRoutes
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Opens the shop's promotion URL (its path after the shop id, e.g. "promotionengine/301") as the router does and returns the promotion page. */
fun openPromotion(path: String): PromoteActivity = openPromotionPage { from ->
    NyRouter.resolve(from, "https://${NyConfigV2.getWebHost()}/v2/official/ref/${NyConfigV2.getShopId()}/$path")!!.navigate(from)
}

/** The promotion page that [open] starts from another page (as a link or the cart opens it). */
fun openPromotionPage(open: (FragmentActivity) -> Unit): PromoteActivity {
    server.promotionRoutes()
    NyRouter.init(ApplicationProvider.getApplicationContext<Application>())
    val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    open(from)
    val next = shadowOf(from).nextStartedActivity
    assertEquals(PromoteActivity::class.java.name, next.component?.className)
    return Robolectric.buildActivity(PromoteActivity::class.java, next).setup().get()
}

/** Whether the guest's cart on the server holds the sale page in that quantity. */
fun guestCartHas(salePageId: Int, qty: Int): Boolean =
    server.store.getAsJsonObject("carts").getAsJsonArray("guest").map { it.asJsonObject }
        .any { it.get("salePageId").asInt == salePageId && it.get("qty").asInt == qty }
