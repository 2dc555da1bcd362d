package com.torlanix.cart

import com.google.gson.JsonParser
import com.torlanix.idleUntil
import com.torlanix.logIn
import io.reactivex.Flowable
import com.torlanix.module.shoppingcart.ui.checksalepage.ShoppingCartCheckSalePageRepo
import com.torlanix.retrofit.shoppingcart.NyShoppingCartApiClient
import com.torlanix.server
import com.torlanix.stubs.server.cartRoutes
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the cart's pages rest on: promotion hints, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class CartRepoRulesTest {
    @Before
    fun start() {
        server.cartRoutes()
        logIn()
        // Member 1001's cart: Linen Shirt 890 x1.
        server.store.add("carts", JsonParser.parseString("""{"1001":[{"salePageId":2001,"saleProductSKUId":2001,"qty":1}]}"""))
    }

    @After
    fun clear() {
        server.store.remove("carts")
        server.store.remove("orders")
    }

    /** The first answer; the client answers on the main thread, so the main looper runs while waiting. */
    private fun <T : Any> Flowable<T>.first(): T = test().also { t -> assertTrue(idleUntil { t.valueCount() > 0 }) }.values()[0]

    private fun cart() = runBlocking { NyShoppingCartApiClient.getShoppingCart(1) }

    /** 890 misses "spend 1000" by 110 and the 1500 gift by 610: hints; the first answer is kept for the repo's lifetime, even for a bigger cart. */
    @Test
    fun promotionHintsAreFetchedOnceAndCached() {
        val repo = ShoppingCartCheckSalePageRepo()
        val first = repo.getPromotionResponse(cart().shoppingCartData).first()
        assertEquals(
            listOf("Spend \$110 more for: Spend \$1000, save \$100", "Spend \$610 more for: Free tote bag in the north"),
            first.data.unreachedPromotionList.map { it.hint },
        )
        assertTrue(first.data.reachedPromotionList.isEmpty())
        val bigger = runBlocking { NyShoppingCartApiClient.updateQty(1, 2001, 2001, 2) }.shoppingCartData
        assertTrue(repo.getPromotionResponse(bigger).first() === first)
        // A fresh fetch sees 1780: both promotions are reached where the cart ships.
        assertEquals(listOf(301L, 303L), repo.fetchPromotionResponse(bigger).first().data.reachedPromotionList.map { it.promotionId })
    }
}
