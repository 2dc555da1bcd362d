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

/** Picks one of the screen's categories (its CategoryTreeBottomSheetViewModel); the chosen one goes to the listener. */
class CategoryTreeBottomSheetDialogFragment : NyBottomSheetDialogFragment() {
    private val viewModel: CategoryTreeBottomSheetViewModel by activityViewModels()
    private var listener: ((CategoryTreeItem) -> Unit)? = null

    fun setOnCategorySelectedListener(listener: (CategoryTreeItem) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            viewModel.categories.value.orEmpty().forEach { category ->
                addView(TextView(context).apply {
                    text = category.name
                    setPadding(48, 32, 48, 32)
                    setOnClickListener { listener?.invoke(CategoryTreeItem(category.id, category.name, 0)); dismissAllowingStateLoss() }
                })
            }
        }
}
