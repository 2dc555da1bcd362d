package com.torlanix.search

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.torlanix.R
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.idleUntil
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.screenTexts
import com.torlanix.search.result.TypeForSearch
import com.torlanix.search.result.filter.SearchFilterParser
import com.torlanix.server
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
class SearchTest {
    @Before
    fun setUp() {
        server
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        NyRouter.init(app)
        SearchHistoryPrefs(app).clear()
        // AndroidViewModelFactory keeps the first Application it was given in a static and hands it to every
        // AndroidViewModel after; Robolectric makes a new Application per test, so drop the old one.
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Opens the search page from the app link <appScheme>://search, as a banner or push would. */
    private fun openSearch(): SearchActivity {
        val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ActivityNavUtils.navigateToUrl(from, "${NyConfigV2.getAppScheme()}://search")
        return Robolectric.buildActivity(SearchActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    private fun submit(search: Activity, word: String): Intent {
        search.findViewById<EditText>(R.id.search_edit).apply { setText(word); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        return shadowOf(search).nextStartedActivity
    }

    /** The panel shows the shop's popular keywords; a submitted keyword opens its results and shows in the history. */
    @Test
    fun panelShowsPopularKeywordsAndHistory() {
        val search = openSearch()
        assertTrue(idleUntil { screenTexts(search).containsAll(listOf("Popular keywords", "linen", "mug")) })
        assertFalse(screenTexts(search).contains("Search history"))
        val result = submit(search, "Canvas")
        assertEquals("Canvas", result.getStringExtra("com.torlanix.extra.keyword"))
        assertTrue(idleUntil { screenTexts(openSearch()).containsAll(listOf("Search history", "Canvas")) })
    }

    /** Typed text offers a part-number search under the shop's label; it searches by part number. */
    @Test
    fun partNumberRowSearchesByPartNumber() {
        val search = openSearch()
        assertTrue(idleUntil { screenTexts(search).contains("linen") })
        search.findViewById<EditText>(R.id.search_edit).setText("LS-890")
        assertTrue(screenTexts(search).toString(), idleUntil { screenTexts(search).contains("Search by item no.:") })
        search.findViewById<android.view.View>(R.id.search_part_number).let { (it.parent as android.view.View).performClick() }
        val result = shadowOf(search).nextStartedActivity
        assertTrue(result.getBooleanExtra("com.torlanix.extra.isSearchByPartNumber", false))
        assertEquals("LS-890", result.getStringExtra("com.torlanix.extra.keyword"))
    }

    /** Rules of the search filter: quoted keywords, "key::name" tags, known pay types only. */
    @Test
    fun filterParserRules() {
        assertTrue(SearchFilterParser.isQuotedKeyword("\"linen shirt\""))
        assertFalse(SearchFilterParser.isQuotedKeyword("\"linen"))
        assertEquals(listOf("color" to "red"), SearchFilterParser.parseSelectedTags(listOf("color::red", "broken")).map { it.key to it.name })
        val pays = listOf(TypeForSearch("LinePay", "LINE Pay"), TypeForSearch("Barter", "Barter"), TypeForSearch(null, "none"))
        assertEquals(listOf("LinePay"), SearchFilterParser.filterPayTypes(pays).map { it.type })
        assertTrue(SearchFilterParser.isTypeSelected(hashSetOf("LinePay::x"), pays[0]))
    }
}
