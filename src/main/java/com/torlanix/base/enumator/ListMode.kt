package com.torlanix.base.enumator

/**
 * How a sale page list draws its cards: b (large, one big card a row), s (small, the two-column
 * grid) and l (list rows). The one-letter names are the server's list-mode values.
 */
enum class ListMode {
    b, s, l;

    companion object {
        /** The names the sale page lists use for s (grid), b (large) and l (list). */
        @JvmField val GRID = s
        @JvmField val LARGE = b
        @JvmField val LIST = l

        /** The mode named [def] (e.g. a category's default "l"); an unknown name gives the grid, s. */
        @JvmStatic
        fun getListMode(def: String?): ListMode = entries.firstOrNull { it.name.equals(def, true) } ?: s
    }
}
