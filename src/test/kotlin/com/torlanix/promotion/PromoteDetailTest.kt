package com.torlanix.promotion

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torlanix.idleUntil
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v3.PromoteActivity
import com.torlanix.screenTexts
import com.torlanix.server
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1280dp") // tall enough for all six sale pages between the rules and the basket
class PromoteDetailTest {
    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    private fun addButtonOf(page: PromoteActivity, title: String): View =
        (page.window.decorView.find(title)!!.parent.parent as View).findViewById(R.id.promote_salepage_add)

    /** J44: the promotion URL shows its rules and qualifying sale pages; a one-SKU page goes into the basket and on into the cart. */
    @Test
    fun promotionUrlShowsRulesAndBasketGoesToCart() {
        val page = openPromotion("promotionengine/301")
        val shown = idleUntil { screenTexts(page).containsAll(listOf("Spend NT\$1,000, save NT\$100", "Linen Shirt", "Canvas Tote")) }
        assertTrue(screenTexts(page).toString(), shown)
        addButtonOf(page, "Linen Shirt").performClick()
        assertTrue(idleUntil { screenTexts(page).contains("Basket: 1 items, NT\$890") })
        addButtonOf(page, "Linen Shirt").performClick()
        assertTrue(idleUntil { screenTexts(page).contains("Basket: 2 items, NT\$1,780") })
        page.findViewById<View>(R.id.basket_add_to_cart).performClick()
        assertTrue(idleUntil { screenTexts(page).contains("Added to the cart") })
        assertTrue(guestCartHas(2001, 2))
    }

    /** Rule: a sale page with several SKUs asks for one (only those in stock go in); a sold-out one cannot be added. */
    @Test
    fun severalSkusAskForOneAndSoldOutCannotBeAdded() {
        val page = openPromotion("promotionengine/301")
        val shown = idleUntil { screenTexts(page).contains("Cotton Tee") }
        assertTrue(screenTexts(page).toString(), shown)
        assertTrue(!addButtonOf(page, "Rain Jacket").isEnabled)
        addButtonOf(page, "Cotton Tee").performClick()
        assertTrue(idleUntil { screenTexts(page).contains("M") })
        val dialog = page.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<com.torlanix.product.sku.ProductSKUDialogFragment>().single()
        assertTrue(!dialog.requireView().find("M")!!.isEnabled)
        dialog.requireView().find("S")!!.performClick()
        assertTrue(idleUntil { screenTexts(page).contains("Cotton Tee / S x1") })
    }

    /** Rule: an ended promotion says so, and its empty basket shows the total in the shop's price format. */
    @Test
    fun endedPromotionSaysSoWithEmptyBasket() {
        val promotion = server.store.getAsJsonObject("shops").getAsJsonObject("1").getAsJsonArray("promotions").map { it.asJsonObject }.first { it.get("promotionId").asInt == 301 }
        val end = promotion.get("end").asLong
        promotion.addProperty("end", System.currentTimeMillis() - 1000)
        try {
            val page = openPromotion("promotionengine/301")
            assertTrue(idleUntil { screenTexts(page).containsAll(listOf("This promotion has ended", "Basket: 0 items, NT\$0")) })
        } finally {
            promotion.addProperty("end", end)
        }
    }
}
