/*
 * Checks how category sale-page JSON and add-on products become ProductCardEntity values through
 * the extension converters, and what ProductCardViewInfoParser makes of an entity. Converter tests
 * build entities from JSON or AddOnsProduct, while parser tests start from the entity helper at
 * the end and change only the sold-out, restricted or promotion fields. The parser property builds
 * a new parser from the application context on each read. Robolectric supplies that context, so
 * formatted prices come from the app's resources.
 */
package com.torlanix.category

import androidx.test.core.app.ApplicationProvider
import com.torlanix.category.productcardcomponent.fromAddOnsProduct
import com.torlanix.category.productcardcomponent.fromSalePageListResponseData
import com.torlanix.core.common.json.getGson
import com.torlanix.core.model.date.NyTimestamp
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.core.model.promotionprice.PricePromotion
import com.torlanix.data.model.salepage.SalePageListResponse
import com.torlanix.productcard.data.CoverTextStyle
import com.torlanix.productcard.data.PriceStyle
import com.torlanix.productcard.data.ProductCardViewInfoParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** Category sale pages become product cards, and the card view info is parsed from them. */
@RunWith(RobolectricTestRunner::class)
class ProductCardConversionTest {
    private val parser get() = ProductCardViewInfoParser(ApplicationProvider.getApplicationContext())

    /**
     * Only the confirmed flag varies between calls; the three list arguments stay empty and the
     * third argument stays true.
     */
    private fun card(entity: ProductCardEntity, confirmed: Boolean = false) =
        parser.parseSalePageInfo(entity, emptyList(), true, confirmed, emptyList())

    @Test
    fun categorySalePageConvertsWithItsFallbacks() {
        // The JSON has no sold-out field, and its picture URL has no scheme, so the fallbacks
        // checked below are exercised.
        val json = """{"salePageId":7,"title":"Linen shirt","picUrl":"//img.shop/7.jpg","price":980,"suggestPrice":1280}"""
        val entity = getGson().fromJson(json, SalePageListResponse.Data::class.java).fromSalePageListResponseData()
        assertEquals(7, entity.salePageId)
        assertEquals("https://img.shop/7.jpg", entity.imageUrl)
        assertEquals("7", entity.code)
        // A missing sold-out flag counts as sold out on this source.
        assertTrue(entity.isSoldOut)
    }

    /** An add-on product's card sells at its price; its list price shows only where the shop shows it. */
    @Test
    fun addOnProductSellsAtItsPrice() {
        // The arguments are positional: 90 is the price, 120 the list price, and the last one is
        // the show-price flag.
        fun addOn(isShowPrice: Boolean) = com.torlanix.product.data.AddOnsProduct(9, "Gift box", "", false,
            com.torlanix.core.model.salepagev2info.SoldOutActionType.NO_RESTOCK, BigDecimal(90), BigDecimal(120), isShowPrice).fromAddOnsProduct()
        assertEquals(BigDecimal(90), addOn(true).price)
        assertEquals(BigDecimal(120), addOn(true).suggestPrice)
        // signum() checks for zero whatever the BigDecimal's scale, which equals() would not
        // ignore.
        assertEquals(0, addOn(false).suggestPrice.signum())
    }

    @Test
    fun soldOutCardGetsBeltAndSoldOutPrice() {
        val info = card(entity(isSoldOut = true))
        assertEquals(CoverTextStyle.Belt, info.imageInfo.imageCover?.coverTextStyle)
        assertEquals("Sold out", info.imageInfo.imageCover?.text4List)
        assertEquals(PriceStyle.SoldOut, info.priceInfo.priceStyle)
        assertTrue(info.priceInfo.price.contains("980"))
        // A sold-out card still shows both prices, and the list price 1280 is formatted with a
        // grouping comma.
        assertTrue(info.priceInfo.suggestPrice!!.contains("1,280"))
    }

    @Test
    fun restrictedPicturesStayCoveredUntilConfirmed() {
        assertTrue(card(entity(isRestricted = true)).imageInfo.isRestricted)
        val confirmed = card(entity(isRestricted = true), confirmed = true)
        assertFalse(confirmed.imageInfo.isRestricted)
        // Confirming uncovers only the picture; the card as a whole stays marked restricted.
        assertTrue(confirmed.isRestricted)
    }

    @Test
    fun runningPromotionLowersThePrice() {
        val now = System.currentTimeMillis()
        // This window runs from one second ago to a minute ahead, which keeps it open while the
        // test runs; the other ended a second ago, so only the 800 price and its label may show.
        val running = PricePromotion(1, "Member week", BigDecimal(800), now - 1000, now + 60_000)
        val ended = PricePromotion(2, "Ended", BigDecimal(500), now - 60_000, now - 1000)
        val info = card(entity(promotions = listOf(running, ended)))
        assertEquals("Member week", info.promotionPriceInfo?.promotionLabel)
        assertTrue(info.promotionPriceInfo!!.price.contains("800"))
        assertNull(card(entity()).promotionPriceInfo?.promotionLabel)
    }

    /**
     * A card that is in stock, unrestricted and has no promotions by default: id 7, price 980,
     * list price 1280.
     */
    private fun entity(isSoldOut: Boolean = false, isRestricted: Boolean = false, promotions: List<PricePromotion> = emptyList()) =
        ProductCardEntity(
            realSalePageId = 7, title = "Linen shirt", picList = emptyList(), imageUrl = "https://img.shop/7.jpg",
            price = BigDecimal(980), suggestPrice = BigDecimal(1280), isSoldOut = isSoldOut, isComingSoon = false,
            sellingStartDateTime = NyTimestamp(0L), promotionPrices = promotions, isRestricted = isRestricted,
        )
}
