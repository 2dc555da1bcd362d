package com.torlanix.base.helper

import android.content.Context

/** The sale pages the member keeps as favourites on this device. */
class FavoriteHelper(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.favorite", Context.MODE_PRIVATE)

    fun isFavorite(salePageId: Int): Boolean = prefs.getStringSet(KEY, emptySet())!!.contains(salePageId.toString())

    private companion object {
        const val KEY = "salePageIds"
    }

    /** Keeps [salePageId] as a favourite. */
    fun addFavorite(salePageId: Int) {
        prefs.edit().putStringSet(KEY, prefs.getStringSet(KEY, emptySet())!! + salePageId.toString()).apply()
    }

    /** No longer keeps [salePageId] as a favourite. */
    fun remove(salePageId: Int) {
        prefs.edit().putStringSet(KEY, prefs.getStringSet(KEY, emptySet())!! - salePageId.toString()).apply()
    }
}
