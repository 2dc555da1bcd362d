package com.torlanix.search.result.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.torlanix.base.views.custom.NyBottomSheetDialogFragment
import com.torlanix.categorytree.multilayer.CategoryTreeViewModel
import com.torlanix.search.result.SearchResultViewModel

/**
 * The search filter sheet: the category tree of the matches (SearchFilterCategoryFragment). The
 * category chosen there limits the results (the result screen searches again) and closes the sheet.
 */
class SearchFilterBottomSheetDialogFragment : NyBottomSheetDialogFragment() {
    private val searchResultViewModel by activityViewModels<SearchResultViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val category = childFragmentManager.findFragmentByTag(TAG_CATEGORY) as? SearchFilterCategoryFragment
            ?: SearchFilterCategoryFragment().also { childFragmentManager.beginTransaction().add(view.id, it, TAG_CATEGORY).commitNow() }
        val chosenBefore = searchResultViewModel.queryOptions.value.categoryId ?: 0
        ViewModelProvider(category)[CategoryTreeViewModel::class.java].selectedCategory.observe(viewLifecycleOwner) { item ->
            if (item.categoryId == chosenBefore) return@observe
            searchResultViewModel.setCategoryId(item.categoryId)
            dismiss()
        }
    }

    private companion object {
        const val TAG_CATEGORY = "SearchFilterCategory"
    }
}
