package com.torlanix.storestock

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.torlanix.R
import com.torlanix.clickComposeText
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.nineyirouter.NyRouterEngine
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.o2oshop.O2OContentActivity
import com.torlanix.screenTexts
import com.torlanix.server
import com.torlanix.ui.O2OShopInfoImageView
import com.torlanix.utils.ActivityNavUtils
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
class StoreStockTest {
    @Before
    fun setUp() {
        server
    }

    private fun start(intent: Intent): Activity = Robolectric.buildActivity(O2OContentActivity::class.java, intent).setup().get()

    /** The store stock result for [skuId] in [cityId] (-99: all cities), opened the way the query form opens it. */
    private fun result(skuId: Long, cityId: Int): Activity {
        val main = launchMain()
        return start(NyRouterEngine.getInstance().intentFor(main, NyRouteDestinations.toStoreStockQueryResult(skuId, cityId))!!)
    }

    /** No store holds SKU 20012 in Taichung (and the Taipei Main Store has 0): the empty state shows. */
    @Test
    fun noStockShowsEmptyState() {
        val page = result(20012, 2)
        assertTrue(screenTexts(page).toString(), idleUntil { screenTexts(page).contains("No store has this item in stock") })
        assertFalse(screenTexts(page).contains("Taichung Store"))
    }

    /**
     * SKU 20011 is in stock at three stores of the seed, listed under their cities with the stock
     * state and the tips; tapping a store opens its detail: name, address, phone and opening hours.
     */
    @Test
    fun tappingStoreOpensDetail() {
        val page = result(20011, -99)
        val listed = listOf("Taipei", "Taipei Main Store", "In stock", "Taipei Station Store", "Only 2 left", "Taichung", "Taichung Store",
            "Stock is updated every 30 minutes; please call the store before you go.")
        // The clock moves on too: the list's rows come with the next Compose frames.
        val shown = { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); screenTexts(page).containsAll(listed) }
        assertTrue(screenTexts(page).toString(), idleUntil(condition = shown))
        clickComposeText(page.window.decorView, "Taipei Main Store")
        val detail = start(shadowOf(page.application).nextStartedActivity ?: error("the store opened nothing"))
        val expected = listOf("Taipei Main Store", "7 Xinyi Road, Taipei", "(02)27201234", "Opening hours", "Weekdays: 10:00-21:00", "Weekends: 11:00-22:00")
        assertTrue(screenTexts(detail).toString(), idleUntil { screenTexts(detail).containsAll(expected) })
    }

    /** The phone link opens the dialer with the store's number. */
    @Test
    fun phoneLinkOpensDialer() {
        val main = launchMain()
        val detail = start(NyRouterEngine.getInstance().intentFor(main, ActivityNavUtils.toStoreDetail(303))!!)
        assertTrue(idleUntil { screenTexts(detail).contains("0911222333") })
        detail.findViewById<android.widget.TextView>(R.id.o2o_store_detail_header_mobile).let { tv ->
            (tv.text as android.text.Spanned).getSpans(0, tv.length(), android.text.style.ClickableSpan::class.java).single().onClick(tv)
        }
        val dial = shadowOf(detail.application).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0911222333", dial.data.toString())
    }

    /**
     * The store map opens (as the store list and the detail open it) with the store list; Robolectric has no
     * Google Play services, so the map closes its page, and the detail's address link (which needs them) opens no map.
     */
    @Test
    fun storeMapOpensAndNeedsPlayServices() {
        val main = launchMain()
        val store = com.torlanix.data.model.newo2o.LocationListDataList(id = 301, name = "Taipei Main Store", address = "7 Xinyi Road, Taipei", latitude = "25.033", longitude = "121.5654")
        ActivityNavUtils.openCustomMap(main, arrayListOf(store), com.torlanix.o2oshop.dotNet.CustomMapFragment.ShopType.SHOP_TYPE_LIST.description)
        val map = start(shadowOf(main.application).nextStartedActivity ?: error("the map opened nothing"))
        assertTrue(idleUntil { map.isFinishing })

        val detail = start(NyRouterEngine.getInstance().intentFor(main, ActivityNavUtils.toStoreDetail(301))!!)
        assertTrue(idleUntil { screenTexts(detail).contains("7 Xinyi Road, Taipei") })
        detail.findViewById<View>(R.id.o2o_store_detail_addr).performClick()
        assertEquals(null, shadowOf(detail.application).nextStartedActivity)
    }

    /** A store's two gallery pictures show once, also when the user comes back to its detail. */
    @Test
    fun galleryShowsOnceAfterReturn() {
        val main = launchMain()
        val store = com.torlanix.data.model.newo2o.LocationListDataList(id = 301, name = "Taipei Main Store",
            galleryLists = arrayListOf("https://img.shop/store301-1.jpg", "https://img.shop/store301-2.jpg"))
        val detail = Robolectric.buildActivity(O2OContentActivity::class.java, NyRouterEngine.getInstance().intentFor(main, ActivityNavUtils.toShopDetail(store))!!).setup()
        detail.pause().resume()
        fun pictures(v: View): Int = when (v) { is O2OShopInfoImageView -> 1; is ViewGroup -> (0 until v.childCount).sumOf { pictures(v.getChildAt(it)) }; else -> 0 }
        assertEquals(2, pictures(detail.get().window.decorView))
    }
}
