package com.torlanix.category.navbar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** A category on the navigation bar. */
class CategoryDisplay(val id: Int, val name: String)

/**
 * The path of categories above a sale page list (the current one last). Tapping one opens the
 * category tree at it.
 */
class CategoryNavBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var currentName: String? = null
    private var onShowCategoryTree: ((Int) -> Unit)? = null

    fun setCurrentCategoryName(name: String?) {
        currentName = name
    }

    fun setCategories(categories: List<CategoryDisplay>, currentCategoryId: Int) {
        removeAllViews()
        categories.forEach { category ->
            addView(TextView(context).apply {
                text = if (category.id == currentCategoryId) currentName ?: category.name else category.name
                setPadding(16, 8, 16, 8)
                setOnClickListener { onShowCategoryTree?.invoke(category.id) }
            })
        }
    }

    fun setOnShowCategoryTreeListener(listener: (Int) -> Unit) {
        onShowCategoryTree = listener
    }
}
