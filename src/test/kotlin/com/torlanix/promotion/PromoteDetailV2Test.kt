package com.torlanix.promotion

import android.app.Application
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v3.PromoteActivity
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.stubs.server.promotionRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1280dp")
class PromoteDetailV2Test {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server.promotionRoutes()
        NyRouter.init(app)
    }

    /** Opens the classic promotion's URL (/promotion/<id>) as the router does. */
    private fun openPromotion(promotionId: Int): PromoteActivity {
        val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        NyRouter.resolve(app, "https://${NyConfigV2.getWebHost()}/v2/official/ref/${NyConfigV2.getShopId()}/promotion/$promotionId")!!.navigate(from)
        val next = shadowOf(from).nextStartedActivity
        assertEquals(PromoteActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(PromoteActivity::class.java, next).setup().get()
    }

    /** J45: the classic promotion shows its rule and only its listed sale pages; one goes into the basket and on into the cart. */
    @Test
    fun classicPromotionShowsRuleAndBasketGoesToCart() {
        val page = openPromotion(401)
        val shown = idleUntil { screenTexts(page).containsAll(listOf("Shirt and tee deal", "Linen Shirt", "Cotton Tee")) }
        assertTrue(screenTexts(page).toString(), shown)
        assertTrue(screenTexts(page).any { it.startsWith("Spend NT\$1,000 on these items, save NT\$100") })
        assertTrue(screenTexts(page).any { it.startsWith("Ends in ") })
        assertFalse(screenTexts(page).contains("Canvas Tote"))
        val list = page.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.promote_detail_recyclerview)
        val shirt = (0 until list.childCount).map { list.getChildAt(it) }.first { (it as? android.view.ViewGroup)?.getChildAt(0)?.let { t -> (t as android.widget.TextView).text == "Linen Shirt" } == true }
        (shirt as android.view.ViewGroup).getChildAt(2).performClick()
        assertTrue(idleUntil { screenTexts(page).contains("Basket: 1 items, NT\$890") })
        page.findViewById<View>(R.id.basket_add_to_cart).performClick()
        assertTrue(idleUntil { screenTexts(page).contains("Added to the cart") })
        val cart = server.store.getAsJsonObject("carts").getAsJsonArray("guest").map { it.asJsonObject }
        assertTrue(cart.any { it.get("salePageId").asInt == 2001 && it.get("qty").asInt == 1 })
    }

    /** Rule: a shop-wide member-tier promotion names its tier and has no countdown; an unknown one shows the server's message. */
    @Test
    fun memberTierPromotionAndUnknownPromotion() {
        val page = openPromotion(402)
        assertTrue(idleUntil { screenTexts(page).containsAll(listOf("For Gold members only", "Every product of the shop counts", "Canvas Tote")) })
        assertFalse(screenTexts(page).any { it.startsWith("Ends in ") })
        val missing = openPromotion(999)
        assertTrue(idleUntil { screenTexts(missing).contains("This promotion does not exist") })
    }
}
