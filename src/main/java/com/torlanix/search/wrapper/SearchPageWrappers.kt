package com.torlanix.search.wrapper

/** One row of the search panel; [data] is what the row shows. */
sealed class SearchPageWrapper<T>(open val data: T)

/** A section title: 101 the search history (with its clear button), 102 the popular keywords. */
class HeaderWrapper(override val data: Int, private val showClearButton: Boolean = false) : SearchPageWrapper<Int>(data) {
    fun shouldShowClearButton(): Boolean = showClearButton

    companion object {
        const val HISTORY = 101
        const val POPULAR = 102
    }
}

/** A past keyword. */
class HistoryWrapper(override val data: String) : SearchPageWrapper<String>(data)

/** The shop's popular keywords, shown as tags in one row. */
class HotSuggestWrapper(override val data: List<String>?) : SearchPageWrapper<List<String>?>(data)

/** The "more / less history" row; [data] is true while the whole history is shown. */
class MoreWrapper(expanded: Boolean) : SearchPageWrapper<Boolean>(expanded) {
    override var data: Boolean = expanded
        private set

    fun setExpanded(expanded: Boolean) {
        data = expanded
    }
}

/** "Search by part number" for the typed text. */
class PartNumberWrapper(override val data: String) : SearchPageWrapper<String>(data)

/** A past part-number search. */
class PartNumberHistoryWrapper(override val data: String) : SearchPageWrapper<String>(data)

/** The search page's Google Ad Manager banner (the ad itself is loaded by its row). */
class GoogleAdManagerAdWrapper : SearchPageWrapper<Unit>(Unit)
