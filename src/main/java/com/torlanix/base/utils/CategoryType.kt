package com.torlanix.base.utils

/** The kind of category a sale page list shows; Shop is the shop's own category tree. */
enum class CategoryType { Shop }
