/*
 * Builds the picker in code, one TextView per category, from the activity-wide view model's
 * current list. A tap hands the category to the listener and then closes the sheet. The list is
 * read once, when the view is created, so later changes to it appear only in a recreated sheet.
 */
package com.torlanix.categorytree

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.torlanix.base.views.custom.NyBottomSheetDialogFragment
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.core.ui.UnitConverter

/**
 * Picks one of the screen's categories (its CategoryTreeBottomSheetViewModel); the one the screen hands in as
 * "key.category.tree.selected.id" is marked, and the chosen one goes to the listener.
 */
class CategoryTreeBottomSheetDialogFragment : NyBottomSheetDialogFragment() {
    /**
     * Scoped to the activity, so the categories the activity sets are the ones read here.
     */
    private val viewModel: CategoryTreeBottomSheetViewModel by activityViewModels()
    private var listener: ((CategoryTreeItem) -> Unit)? = null

    fun setOnCategorySelectedListener(listener: (CategoryTreeItem) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // Without the argument the id is 0, and then only a category with id 0 gets marked.
            val selectedId = arguments?.getInt("key.category.tree.selected.id") ?: 0
            // Padding of 16dp and 12dp, converted to pixels for this display.
            val horizontal = UnitConverter.dpToPx(16, resources.displayMetrics)
            val vertical = UnitConverter.dpToPx(12, resources.displayMetrics)
            viewModel.categories.value.orEmpty().forEach { category ->
                addView(TextView(context).apply {
                    text = if (category.id == selectedId) "• ${category.name}" else category.name
                    setPadding(horizontal, vertical, horizontal, vertical)
                    // The listener gets the item with count 0 and no sub-categories before the
                    // sheet is dismissed; the state-loss variant still dismisses after state is
                    // saved.
                    setOnClickListener { listener?.invoke(CategoryTreeItem(category.id, category.name, 0)); dismissAllowingStateLoss() }
                })
            }
        }
}
