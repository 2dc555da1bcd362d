package com.torlanix.category

import android.app.Application
import android.widget.Toast
import androidx.test.core.app.ApplicationProvider
import com.torlanix.base.enumator.ListMode
import com.torlanix.category.productfilter.SelectedSalePageListFilterOption
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.launchMain
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.o2oshop.O2OContentActivity
import com.torlanix.screenTexts
import com.torlanix.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SalePageListScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val names = listOf("Linen Shirt", "Wool Scarf", "Canvas Tote", "Ceramic Mug")

    @Before
    fun setUp() {
        server
    }

    /** From the app's start, opens the shop's category URL the way the app does; returns the content host showing the list. */
    private fun openCategory(categoryId: Int): O2OContentActivity {
        val from = launchMain()
        val url = "https://${NyConfigV2.getWebHost()}/v2/official/ref/${NyConfigV2.getShopId()}/shopsalepagecategory/$categoryId"
        NyRouter.resolve(app, url)!!.navigate(from)
        val next = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(O2OContentActivity::class.java, next).setup().get()
    }

    private fun fragment(host: O2OContentActivity) =
        host.supportFragmentManager.fragments.filterIsInstance<SalePageListFragment>().single()

    /** J21: the category URL shows the category's sale pages; a new sort reorders them, a price filter narrows them. */
    @Test
    fun categoryListSortsAndFilters() {
        val host = openCategory(11)
        val shown = { screenTexts(host).filter { it in names } }
        assertTrue(idleUntil { shown() == listOf("Linen Shirt", "Wool Scarf") })
        assertTrue(screenTexts(host).contains("Clothing"))
        fragment(host).applyOrderBy(OrderByEnum.PRICE_DESC)
        assertTrue(idleUntil { shown() == listOf("Wool Scarf", "Linen Shirt") })
        fragment(host).onFilterOptionSelected(SelectedSalePageListFilterOption(minPrice = 1000.0))
        assertTrue(idleUntil { shown() == listOf("Wool Scarf") })
    }

    /** J21 list mode: the category's default mode ("l") applies when the link gives none; the switch changes it. */
    @Test
    fun listModeFollowsCategoryDefaultAndSwitch() {
        val host = openCategory(12)
        assertTrue(idleUntil { screenTexts(host).contains("Ceramic Mug") })
        val list = fragment(host)
        assertEquals(ListMode.l, list.listMode)
        list.radioBanner.setCheckedMode(ListMode.b)
        assertEquals(ListMode.b, list.listMode)
    }

    /** Error path: an unknown category shows the server's error code. */
    @Test
    fun unknownCategoryShowsError() {
        openCategory(99)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast()?.contains("API0004") == true })
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }
}
