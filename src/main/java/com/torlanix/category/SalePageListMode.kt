package com.torlanix.category

/** The layouts a sale page list switches between: one large card a row, the two-column grid, list rows. */
enum class SalePageListMode { LARGE, GRID, LIST }
