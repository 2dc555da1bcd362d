package com.torlanix.storestock

import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.nineyirouter.NyRouterEngine
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.o2oshop.O2OContentActivity
import com.torlanix.screenTexts
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** In a class of its own (its own test JVM): under Robolectric a second store list in one JVM composes no rows. */
@RunWith(RobolectricTestRunner::class)
class StoreStockCityFilterTest {
    /** One city only: the Taichung query leaves the Taipei stores out. */
    @Test
    fun cityFilterKeepsOnlyThatCity() {
        val main = launchMain()
        val page = Robolectric.buildActivity(O2OContentActivity::class.java,
            NyRouterEngine.getInstance().intentFor(main, NyRouteDestinations.toStoreStockQueryResult(20011, 2))).setup().get()
        assertTrue(idleUntil { screenTexts(page).contains("Taichung Store") })
        assertFalse(screenTexts(page).contains("Taipei Main Store"))
    }

}
