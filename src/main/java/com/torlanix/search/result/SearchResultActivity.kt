package com.torlanix.search.result

import androidx.fragment.app.Fragment
import com.torlanix.activity.NyBaseContentFragmentActivity

/**
 * Hosts the search results (SearchResultFragment) under the app's toolbar, for the keyword and
 * options ActivityNavUtils.navigateToSearchResult puts in the intent.
 */
class SearchResultActivity : NyBaseContentFragmentActivity() {
    override fun createContentFragment(): Fragment = SearchResultFragment.newInstance(
        intent.getStringExtra("com.torlanix.extra.keyword").orEmpty(),
        intent.getStringExtra("com.torlanix.extra.searchType"),
        intent.getStringExtra("com.torlanix.extra.shippingType"),
        intent.getStringExtra("com.torlanix.extra.categoryId"),
        intent.getBooleanExtra("com.torlanix.extra.isSearchByPartNumber", false),
    )
}
