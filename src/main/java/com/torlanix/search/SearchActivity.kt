/*
 * Runs the search page. The activity renders the rows that SearchViewModel publishes through
 * SearchPageAdapter, feeds the typed text back to the view model, and turns the keyboard's search
 * action and row taps into searches. Each search is recorded in history before the result page
 * opens, and the "more" row only toggles how much history the view model lists.
 */
package com.torlanix.search

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import com.torlanix.base.router.args.ProductPageEntryUtils
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.search.wrapper.HistoryWrapper
import com.torlanix.search.wrapper.MoreWrapper
import com.torlanix.search.wrapper.PartNumberHistoryWrapper
import com.torlanix.search.wrapper.PartNumberWrapper
import com.torlanix.search.wrapper.SearchPageWrapper
import com.torlanix.utils.ActivityNavUtils

/**
 * The search page: a keyword box over the search panel (history, popular keywords, part numbers).
 * A keyword starts the search and is kept in the history. The extra "keyword" (the
 * query of the link <appScheme>://search?keyword=...) fills the box.
 */
class SearchActivity : AppCompatActivity(),
    SearchPageAdapter.SearchPageViewHolderClickListener,
    SearchPageAdapter.OnClearSearchHistoryClickListener {

    private val viewModel: SearchViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_activity)
        val edit = findViewById<EditText>(R.id.search_edit)
        // The activity serves as the ad rows' lifecycle owner and as both click listeners.
        val adapter = SearchPageAdapter(this, this, this)
        findViewById<RecyclerView>(R.id.search_panel_list).apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            this.adapter = adapter
        }
        viewModel.panelRows.observe(this) { adapter.setItems(it) }
        // The text listener is registered before the "keyword" extra is applied, so the prefilled
        // text also reaches the view model and can bring up its part-number row.
        edit.doAfterTextChanged { viewModel.setTypedText(it?.toString().orEmpty()) }
        edit.setOnEditorActionListener { v, actionId, event ->
            val enter = actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER
            if (enter) search(v.text.toString(), false)
            // Returning true consumes the action only when it was a search; other editor actions
            // keep their default handling.
            enter
        }
        intent.getStringExtra("keyword")?.let { edit.setText(it) }
    }

    private fun search(word: String, isPartNumber: Boolean) {
        // A blank word starts nothing. History gets the untrimmed word and the view model trims
        // it, while the search gets the trimmed form, so "  shoe " is stored and searched as
        // "shoe".
        if (word.isBlank()) return
        viewModel.addHistory(word, isPartNumber)
        ActivityNavUtils.navigateToSearchResult(this, word.trim(), false, null, null, isPartNumber)
    }

    override fun onItemClick(item: SearchPageWrapper<*>, position: Int) {
        when (item) {
            is HistoryWrapper -> search(item.data, false)
            is PartNumberWrapper -> search(item.data, true)
            is PartNumberHistoryWrapper -> search(item.data, true)
            // The row reports the state before the click: a collapsed history opens.
            is MoreWrapper -> viewModel.setHistoryExpanded(!item.data)
            else -> Unit
        }
    }

    override fun onKeywordClick(keyword: String) = search(keyword, false)

    /**
     * The product opens by its sale-page id alone; the panel's source is not passed on.
     */
    override fun onProductClick(source: String?, salePageId: Int) =
        ProductPageEntryUtils.toProductPage(NyRouteDestinations, salePageId).navigate(this)

    override fun onTagClick(keyword: String?, tag: String) = search(tag, false)

    override fun onClearHistoryClick() = viewModel.clearHistory()
}
