package com.torlanix.categorytree.multilayer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Walks a category tree one level at a time: [displayItems] are the categories of the level shown,
 * [currentCategory] the category whose children they are (null at the top). A category with
 * sub-categories opens its level; one without, or "all of this level", becomes [selectedCategory].
 */
class CategoryTreeViewModel : ViewModel() {
    private var roots: List<CategoryTreeItem> = emptyList()
    private val path = ArrayDeque<CategoryTreeItem>()
    private val items = MutableLiveData<List<CategoryTreeItem>>()
    private val current = MutableLiveData<CategoryTreeItem?>()
    private val selected = MutableLiveData<CategoryTreeItem>()

    val displayItems: LiveData<List<CategoryTreeItem>> get() = items
    val currentCategory: LiveData<CategoryTreeItem?> get() = current
    val selectedCategory: LiveData<CategoryTreeItem> get() = selected

    /** A new tree ([categories] at the top); [selectedId] is the category chosen so far. */
    fun updateCategoryTree(categories: List<CategoryTreeItem>, selectedId: Int) {
        roots = categories
        path.clear()
        showLevel()
        roots.firstOrNull { it.categoryId == selectedId }?.let { if (selected.value?.categoryId != selectedId) selected.value = it }
    }

    fun selectCategory(item: CategoryTreeItem) {
        if (item.items.isEmpty()) {
            selected.value = item
        } else {
            path.addLast(item)
            showLevel()
        }
    }

    /** Back up one level. */
    fun selectParentCategory() {
        path.removeLastOrNull()
        showLevel()
    }

    /** The whole category shown (all of its sub-categories). */
    fun selectAllCategory() {
        path.lastOrNull()?.let { selected.value = it }
    }

    private fun showLevel() {
        current.value = path.lastOrNull()
        items.value = path.lastOrNull()?.items ?: roots
    }
}
