package com.torlanix.search

import android.content.Context
import org.json.JSONArray

/** The member's past keywords and past part-number searches, newest first, at most [MAX] each. */
class SearchHistoryPrefs(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("com.torlanix.search.history", Context.MODE_PRIVATE)

    fun keywords(): List<String> = read(KEYWORDS)

    fun partNumbers(): List<String> = read(PART_NUMBERS)

    /** Moves [word] to the front of its list (a repeated search is not listed twice). */
    fun add(word: String, isPartNumber: Boolean) {
        val key = if (isPartNumber) PART_NUMBERS else KEYWORDS
        val list = (listOf(word) + read(key).filter { it != word }).take(MAX)
        prefs.edit().putString(key, JSONArray(list).toString()).apply()
    }

    fun clear() = prefs.edit().clear().apply()

    private fun read(key: String): List<String> {
        val array = JSONArray(prefs.getString(key, "[]"))
        return (0 until array.length()).map { array.getString(it) }
    }

    private companion object {
        const val KEYWORDS = "keywords"
        const val PART_NUMBERS = "partNumbers"
        const val MAX = 10
    }
}
