/*
 * Feeds category counts from the activity-scoped search result view model into a fragment-scoped
 * category tree view model, and renders that tree in Compose. Each categoryData emission rebuilds
 * the tree with an "all" entry first, then marks the category from the current query options as
 * selected. A missing category id falls back to 0, the same id the "all" entry uses. The
 * composable observes the tree's display items and current category, and sends clicks back to the
 * tree view model's selection methods.
 */
package com.torlanix.search.result.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.torlanix.R
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.categorytree.multilayer.CategoryTreeScreen
import com.torlanix.categorytree.multilayer.CategoryTreeViewModel
import com.torlanix.search.result.SearchResultViewModel
import com.torlanix.theme.setThemedContent

class SearchFilterCategoryFragment : Fragment() {

    /**
     * Scoped to the hosting activity, so this fragment reads the same result data and query
     * options as the result screen.
     */
    private val searchResultViewModel by activityViewModels<SearchResultViewModel>()

    /**
     * Scoped to this fragment, so tree navigation state lasts only as long as the fragment.
     */
    private val categoryTreeViewModel by viewModels<CategoryTreeViewModel>()

    /**
     * Id 0 is what a null query category maps to, so this entry is the default selection; reads
     * resources, so the fragment must be attached.
     */
    fun createAllCategoryItem(totalSize: Int): CategoryTreeItem {
        return CategoryTreeItem(
            categoryId = 0,
            categoryName = resources.getString(R.string.search_filter_category_all),
            count = totalSize,
            items = emptyList(),
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed and a new
        // observer is added on each view creation.
        searchResultViewModel.categoryData.observe(viewLifecycleOwner) { data ->
            val categoryTreeViewModel = categoryTreeViewModel
            // The "all" entry always comes first, followed by the result categories
            val categoryTreeItemList = listOf(createAllCategoryItem(data.totalSize)) + data.categoryList
            val categoryId = searchResultViewModel.queryOptions.value.categoryId
            // With no category in the query, 0 is passed and the "all" entry becomes the
            // selection.
            categoryTreeViewModel.updateCategoryTree(categoryTreeItemList, categoryId ?: 0)
        }

        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, not merely
            // on window detach.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setThemedContent {
                SearchFilterMultiLayerCategoryScreen(categoryTreeViewModel)
            }
        }
    }
}

@Composable
fun SearchFilterMultiLayerCategoryScreen(filterCategoryViewModel: CategoryTreeViewModel) {
    val state = filterCategoryViewModel.displayItems.observeAsState()
    // Shows an empty title until currentCategory has emitted a category.
    val topBarTitle = filterCategoryViewModel.currentCategory.observeAsState().value?.categoryName ?: ""
    CategoryTreeScreen(
        state = state,
        topBarTitle = topBarTitle,
        showSearchMenu = true,
        onForwardClick = filterCategoryViewModel::selectAllCategory,
        onBackwardClick = filterCategoryViewModel::selectParentCategory,
        onClickItem = filterCategoryViewModel::selectCategory
    )
}
