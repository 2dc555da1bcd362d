package com.torlanix.categorytree.multilayer

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A category in a category tree: its id, name, the number of products in it, and its sub-categories. */
@Parcelize
data class CategoryTreeItem(
    val categoryId: Int,
    val categoryName: String,
    val count: Int,
    val items: List<CategoryTreeItem> = emptyList(),
) : Parcelable
