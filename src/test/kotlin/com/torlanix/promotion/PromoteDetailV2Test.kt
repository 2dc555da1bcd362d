/*
 * Robolectric tests of the classic promotion page, reached through "promotion/<id>" shop URLs.
 * Each test opens the page with openPromotion, which registers the stub server's promotion routes
 * and builds the PromoteActivity the router starts, then polls the page's texts with idleUntil
 * until the expected strings appear. The first test follows one sale page through the basket into
 * the guest cart on the stub server; the second covers a shop-wide member-tier promotion and an id
 * the server does not know.
 */
package com.torlanix.promotion

import android.view.View
import com.torlanix.idleUntil
import com.torlanix.module.promotion.R
import com.torlanix.screenTexts
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A RecyclerView lays out only the rows that fit, so the tall screen keeps the Linen Shirt row
 * among the list's children searched below.
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1280dp")
class PromoteDetailV2Test {
    /** The classic promotion shows its rule and only its listed sale pages; one goes into the basket and on into the cart. */
    @Test
    fun classicPromotionShowsRuleAndBasketGoesToCart() {
        val page = openPromotion("promotion/401")
        val shown = idleUntil { screenTexts(page).containsAll(listOf("Shirt and tee deal", "Linen Shirt", "Cotton Tee")) }
        assertTrue(screenTexts(page).toString(), shown)
        // Matched by prefix, so the shown text only has to begin with the rule.
        assertTrue(screenTexts(page).any { it.startsWith("Spend NT\$1,000 on these items, save NT\$100") })
        assertTrue(screenTexts(page).any { it.startsWith("Ends in ") })
        assertFalse(screenTexts(page).contains("Canvas Tote"))
        val list = page.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.promote_detail_recyclerview)
        // The row is the list child whose first child is the TextView showing the title; its third
        // child (index 2) is the control clicked to add it to the basket.
        val shirt = (0 until list.childCount).map { list.getChildAt(it) }.first { (it as? android.view.ViewGroup)?.getChildAt(0)?.let { t -> (t as android.widget.TextView).text == "Linen Shirt" } == true }
        (shirt as android.view.ViewGroup).getChildAt(2).performClick()
        assertTrue(idleUntil { screenTexts(page).contains("Basket: 1 item, NT\$890") })
        page.findViewById<View>(R.id.basket_add_to_cart).performClick()
        assertTrue(idleUntil { screenTexts(page).contains("Added to the cart") })
        assertTrue(guestCartHas(2001, 1))
    }

    /** Rule: a shop-wide member-tier promotion names its tier and has no countdown; an unknown one shows the server's message. */
    @Test
    fun memberTierPromotionAndUnknownPromotion() {
        val page = openPromotion("promotion/402")
        assertTrue(idleUntil { screenTexts(page).containsAll(listOf("For Gold members only", "Every product of the shop counts", "Canvas Tote")) })
        // The shop-wide member-tier promotion shows no countdown at all.
        assertFalse(screenTexts(page).any { it.startsWith("Ends in ") })
        val missing = openPromotion("promotion/999")
        assertTrue(idleUntil { screenTexts(missing).contains("This promotion does not exist") })
    }
}
