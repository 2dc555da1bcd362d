package com.torlanix.data.model.category

/** A shop category (id and name) offered as a filter. */
data class Category(val id: Int = 0, val name: String = "")
