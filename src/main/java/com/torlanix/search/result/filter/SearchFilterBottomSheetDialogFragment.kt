/*
 * Builds the filter sheet's view in code: a vertical column with a pay-type group and a
 * shipping-type group of check boxes, then an empty container that receives the category child
 * fragment once the view exists. Both groups are drawn from the activity-scoped search view
 * model's current options and its reported types. onCreateView must run before onViewCreated,
 * because the container's generated id is kept in a field and used there for the child
 * transaction. Every tick, untick or new category is written back through the view model's
 * setters, and the sheet then closes.
 */
package com.torlanix.search.result.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.torlanix.base.views.custom.NyBottomSheetDialogFragment
import com.torlanix.categorytree.multilayer.CategoryTreeViewModel
import com.torlanix.productfilter.recyclerview.wrapper.ProductFilterWrapper
import com.torlanix.search.result.SearchResultViewModel

/**
 * The search filter sheet: the pay types and the shipping types the matches take (SearchFilterParser's
 * pay-type and shipping-type groups) over the category tree of the matches (SearchFilterCategoryFragment).
 * A type ticked or unticked, or a category chosen, limits the results (the result screen searches again) and
 * closes the sheet.
 */
class SearchFilterBottomSheetDialogFragment : NyBottomSheetDialogFragment() {
    /**
     * Scoped to the activity, so this is the same instance the result screen observes; options set
     * here reach its next search.
     */
    private val searchResultViewModel by activityViewModels<SearchResultViewModel>()
    /**
     * Holds the container's generated id from onCreateView to onViewCreated; View.NO_ID until the
     * view is built.
     */
    private var categoryContainerId = View.NO_ID

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        val options = searchResultViewModel.queryOptions.value
        addTagGroup(layout, SearchFilterParser.createPayTypeTagGroup(inflater.context, searchResultViewModel.payTypeData.value.orEmpty(), options.payTypes),
            options.payTypes, searchResultViewModel::setPayTypes)
        addTagGroup(layout, SearchFilterParser.createShippingTypeTagGroup(inflater.context, searchResultViewModel.shippingTypeData.value.orEmpty(), options.shippingTypes),
            options.shippingTypes, searchResultViewModel::setShippingTypes)
        val categoryContainer = FrameLayout(inflater.context).apply { id = View.generateViewId() }
        categoryContainerId = categoryContainer.id
        layout.addView(categoryContainer)
        return layout
    }

    /** The [group]'s title and a check box per tag; ticking or unticking one hands the new choice (from [selected]) to [choose]. */
    private fun addTagGroup(layout: LinearLayout, group: ProductFilterWrapper.OtherTagGroup?, selected: HashSet<String>, choose: (HashSet<String>) -> Unit) {
        if (group == null) return
        layout.addView(TextView(layout.context).apply { text = group.title; setPadding(32, 24, 32, 8) })
        group.tags.forEach { tag ->
            layout.addView(CheckBox(layout.context).apply {
                text = tag.name
                isChecked = tag.isSelected
                setOnClickListener {
                    // Removes any earlier entry for this tag, stored either as the bare value or
                    // as "value::name", so a tag appears at most once; with {"A::x", "B::y"},
                    // ticking A gives {"B::y", "A::x"} with the tag's current name.
                    val next = HashSet(selected.filterNot { it == tag.value || it.startsWith("${tag.value}::") })
                    // By the time the click listener runs, isChecked already holds the new state,
                    // so an unticked tag is simply left out.
                    if (isChecked) next += "${tag.value}::${tag.name}"
                    choose(next)
                    dismiss()
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reuses a child fragment the FragmentManager restored under the tag, else adds a new one;
        // commitNow attaches it before its view model is looked up below.
        val category = childFragmentManager.findFragmentByTag(TAG_CATEGORY) as? SearchFilterCategoryFragment
            ?: SearchFilterCategoryFragment().also { childFragmentManager.beginTransaction().add(categoryContainerId, it, TAG_CATEGORY).commitNow() }
        // The category already applied, with 0 for none, which matches setCategoryId treating 0 as
        // all categories.
        val chosenBefore = searchResultViewModel.queryOptions.value.categoryId ?: 0
        // This view model is scoped to the child fragment, so it is the one the category tree
        // writes its choice into.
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
