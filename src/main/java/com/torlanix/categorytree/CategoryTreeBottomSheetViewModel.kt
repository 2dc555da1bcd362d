package com.torlanix.categorytree

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torlanix.data.model.category.Category

/** The categories the category picker of the screen offers. */
class CategoryTreeBottomSheetViewModel : ViewModel() {
    private val categoryList = MutableLiveData<List<Category>>(emptyList())
    val categories: LiveData<List<Category>> get() = categoryList

    fun setCategories(list: List<Category>) {
        categoryList.value = list
    }

    companion object {
        /** [category] as a category tree item (no count, no sub-categories). */
        fun toCategoryTreeItem(category: Category) = com.torlanix.categorytree.multilayer.CategoryTreeItem(category.id, category.name, 0)
    }
}
