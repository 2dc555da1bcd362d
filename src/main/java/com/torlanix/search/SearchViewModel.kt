package com.torlanix.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlanix.ads.google.NyGoogleAdManagerPrefs
import com.torlanix.base.api.WebApiClient
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.shared.preferences.AppSettingPrefs
import com.torlanix.search.wrapper.GoogleAdManagerAdWrapper
import com.torlanix.search.wrapper.HeaderWrapper
import com.torlanix.search.wrapper.HistoryWrapper
import com.torlanix.search.wrapper.HotSuggestWrapper
import com.torlanix.search.wrapper.MoreWrapper
import com.torlanix.search.wrapper.PartNumberHistoryWrapper
import com.torlanix.search.wrapper.PartNumberWrapper
import com.torlanix.search.wrapper.SearchPageWrapper
import kotlinx.coroutines.launch

/** The search panel: the typed text, the member's history and the shop's popular keywords, as panel rows. */
class SearchViewModel(application: Application) : AndroidViewModel(application) {
    private val history = SearchHistoryPrefs(application)
    private val appSettings = AppSettingPrefs(application)
    private val hasAd = NyGoogleAdManagerPrefs(application).getSearchPageAdItems().isNotEmpty()
    private var hotKeywords: List<String> = emptyList()
    private var typed = ""
    private var expanded = false
    private val rows = MutableLiveData<List<SearchPageWrapper<*>>>()

    val panelRows: LiveData<List<SearchPageWrapper<*>>> get() = rows

    init {
        buildRows()
        viewModelScope.launch {
            runCatching { WebApiClient.getSearchSetting(NyConfigV2.getShopId()) }.getOrNull()
                ?.takeIf { it["ReturnCode"]?.asString == "API0001" }?.getAsJsonObject("Data")?.let { data ->
                    hotKeywords = data.getAsJsonArray("HotKeywords")?.map { it.asString }.orEmpty()
                    data["PartNumberLabel"]?.asString?.let { appSettings.setPartNumberLabel(it) }
                    appSettings.setPartNumberSearchEnabled(data["IsPartNumberSearchEnabled"]?.asBoolean == true)
                    buildRows()
                }
        }
    }

    fun setTypedText(text: String) {
        typed = text.trim()
        buildRows()
    }

    /** Records a search the member starts (an empty one is not kept). */
    fun addHistory(word: String, isPartNumber: Boolean) {
        if (word.isNotBlank()) history.add(word.trim(), isPartNumber)
        buildRows()
    }

    fun clearHistory() {
        history.clear()
        expanded = false
        buildRows()
    }

    fun setHistoryExpanded(expanded: Boolean) {
        this.expanded = expanded
        buildRows()
    }

    /**
     * The shop's ad row (when it has a search-page ad), a part-number row for the typed text (when the shop allows it), then the history (the first
     * [COLLAPSED] keywords and a "more" row, or all of them), the past part numbers, and the
     * popular keywords.
     */
    private fun buildRows() {
        val keywords = history.keywords()
        val partNumbers = history.partNumbers()
        rows.value = buildList {
            if (hasAd) add(GoogleAdManagerAdWrapper())
            if (typed.isNotEmpty() && appSettings.isPartNumberSearchEnabled()) add(PartNumberWrapper(typed))
            if (keywords.isNotEmpty() || partNumbers.isNotEmpty()) {
                add(HeaderWrapper(HeaderWrapper.HISTORY, showClearButton = true))
                keywords.take(if (expanded) keywords.size else COLLAPSED).forEach { add(HistoryWrapper(it)) }
                if (keywords.size > COLLAPSED) add(MoreWrapper(expanded))
                partNumbers.forEach { add(PartNumberHistoryWrapper(it)) }
            }
            if (hotKeywords.isNotEmpty()) {
                add(HeaderWrapper(HeaderWrapper.POPULAR))
                add(HotSuggestWrapper(hotKeywords))
            }
        }
    }

    private companion object {
        const val COLLAPSED = 3
    }
}
