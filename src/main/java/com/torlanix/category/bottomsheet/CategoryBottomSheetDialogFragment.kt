package com.torlanix.category.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.BundleCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlanix.categorytree.multilayer.CategoryTreeItem

/**
 * The shop's category tree ("key.category.tree") as a list; the category
 * "key.category.tree.selected.id" is marked. Tapping one reports it and closes the sheet.
 */
class CategoryBottomSheetDialogFragment : BottomSheetDialogFragment() {
    private var onCategorySelected: ((CategoryTreeItem) -> Unit)? = null

    fun setOnCategorySelectedListener(listener: (CategoryTreeItem) -> Unit) {
        onCategorySelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val selectedId = args.getInt("key.category.tree.selected.id")
        val tree = BundleCompat.getParcelable(args, "key.category.tree", CategoryTreeItem::class.java)
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        fun add(item: CategoryTreeItem, depth: Int) {
            list.addView(TextView(inflater.context).apply {
                text = if (item.categoryId == selectedId) "• ${item.categoryName}" else item.categoryName
                setPadding(32 + depth * 32, 16, 32, 16)
                setOnClickListener {
                    onCategorySelected?.invoke(item)
                    dismiss()
                }
            })
            item.items.forEach { add(it, depth + 1) }
        }
        tree?.items?.forEach { add(it, 0) }
        return list
    }
}
