package com.torlanix.category

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.torlanix.base.enumator.ListMode
import com.torlanix.base.router.args.SalePageListFragmentArgs
import com.torlanix.base.utils.CategoryType
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.server
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torlanix.category.OrderByEnum
import com.torlanix.category.tagcategory.TagCategoryFragment
import com.torlanix.category.ui.SmartTagView
import com.torlanix.idleUntil
import com.torlanix.screenTexts
import com.torlanix.o2oshop.O2OContentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SalePageListTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server
    }

    /** Route part: the shop's category URL opens the sale page list with the arguments its fragment reads. */
    @Test
    fun categoryUrlGivesSalePageListArgs() {
        val url = "https://${NyConfigV2.getWebHost()}/v2/official/ref/${NyConfigV2.getShopId()}/shopsalepagecategory/11"
        val route = NyRouter.resolve(app, url)!!
        assertEquals("com.torlanix.category.SalePageListFragment", route.name)
        val args = SalePageListFragmentArgs.fromBundle(route.args)
        assertEquals(SalePageListFragmentArgs(categoryId = 11, categoryType = CategoryType.Shop), args)
        assertEquals(args, SalePageListFragmentArgs.fromBundle(args.toBundle()))
    }

    /** Rule: the server's list-mode names map to the modes; an unknown one falls back to the grid. */
    @Test
    fun listModeNames() {
        assertEquals(ListMode.l, ListMode.getListMode("l"))
        assertEquals(ListMode.s, ListMode.getListMode("grid?"))
    }

    /** Tapping a smart tag opens its tag list, which shows the sale pages of the tagged category as cards; a new sort reorders it. */
    @Test
    fun smartTagOpensTagCategoryList() {
        val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tags = SmartTagView(from).apply { setTags(listOf("linen"), true) }
        ((tags.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).performClick()
        val next = shadowOf(from).nextStartedActivity
        assertEquals(O2OContentActivity::class.java.name, next.component?.className)
        val container = Robolectric.buildActivity(O2OContentActivity::class.java, next).setup().get()
        assertTrue(idleUntil { screenTexts(container).contains("Wool Scarf") })
        val shown = { screenTexts(container).filter { it in listOf("Linen Shirt", "Wool Scarf", "Canvas Tote") } }
        assertEquals(listOf("Wool Scarf", "Linen Shirt"), shown())
        // Its rows are the category list's product cards: picture (here the placeholder) and the shop's price text.
        val list = container.findViewById<ViewGroup>(com.torlanix.R.id.recyclerview)
        val card = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(com.torlanix.R.id.tag_category_item_title).text == "Wool Scarf" }
        assertEquals(View.VISIBLE, card.findViewById<View>(com.torlanix.R.id.tag_category_item_picture).visibility)
        assertEquals("NT$1,290", card.findViewById<TextView>(com.torlanix.R.id.tag_category_item_price).text.toString())
        assertTrue(screenTexts(container).contains("#winter"))
        val fragment = container.supportFragmentManager.fragments.filterIsInstance<TagCategoryFragment>().single()
        fragment.viewModel.setOrderBy(OrderByEnum.PRICE_ASC)
        assertTrue(idleUntil { shown() == listOf("Linen Shirt", "Wool Scarf") })
    }
}
