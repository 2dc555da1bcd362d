/*
 * Builds its view in code: a category row on top and a list that takes the rest of the height. The
 * promotion page drives the tab: it sets the listener and gives the lists through setSalePageList
 * or updateSalePageList, and each newly created view asks that page to push the lists again.
 * Reaching the end of the list is reported to the parent only when the parent is a Loadable.
 */
package com.torlanix.module.promotion.ui.v3.salepagelist

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.base.views.custom.NewLoadMoreScrollListener
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.core.ui.UnitConverter
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v3.PromoteDetailFragment
import com.torlanix.module.promotion.ui.v3.salepagelist.wrapper.PromotionSalePageWrapper

/**
 * One tab of the promotion page: a row that opens the category picker, then the tab's sale pages; the parent (a
 * Loadable) loads the next page at the end.
 */
class PromoteSalePageListFragment : Fragment() {
    /**
     * Read from the arguments newInstance sets, and used by the pager adapter to find this tab;
     * requireArguments throws when there are none.
     */
    val tabId: String get() = requireArguments().getString(KEY_TAB_ID).orEmpty()
    private val adapter = PromoteDetailAdapter()
    private var recyclerView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                setText(R.string.promote_category_picker)
                val horizontal = UnitConverter.dpToPx(16, resources.displayMetrics)
                val vertical = UnitConverter.dpToPx(12, resources.displayMetrics)
                setPadding(horizontal, vertical, horizontal, vertical)
                // The picker opens with the promotion page's current category marked.
                setOnClickListener {
                    val page = parentFragment as? PromoteDetailFragment
                    // When there is no selected category, or the tab is not inside the promotion
                    // page, a CategoryTreeItem built from 0, an empty string and 0 is passed.
                    adapter.listener?.onCategoryClick(page?.presenter?.selectedCategory ?: CategoryTreeItem(0, "", 0))
                }
            })
            // A height of 0 with a weight of 1 makes the list fill what the category row leaves.
            addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@PromoteSalePageListFragment.adapter
                (parentFragment as? NewLoadMoreScrollListener.Loadable)?.let { addOnScrollListener(NewLoadMoreScrollListener(it)) }
                recyclerView = this
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }

    /** A tab created after the lists arrived takes them from the promotion page. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (parentFragment as? PromoteDetailFragment)?.refreshSalePageLists()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Once the view is gone, updateSalePageList still updates the adapter but skips the
        // scroll.
        recyclerView = null
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSalePageList(list: List<PromotionSalePageWrapper>) {
        // A copy, so later changes to the caller's list reach the rows only through another call.
        adapter.items = list.toList()
        adapter.notifyDataSetChanged()
    }

    fun setItemClickListener(listener: PromoteDetailAdapter.PromoteItemClickListener) {
        adapter.listener = listener
    }

    fun clearSalePageList() = setSalePageList(emptyList())

    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataChanged() = adapter.notifyDataSetChanged()

    /** Shows [list] and scrolls to [position]. */
    fun updateSalePageList(list: List<PromotionSalePageWrapper>, position: Int) {
        setSalePageList(list)
        // A position outside the list, such as -1 or the list's size, leaves the scroll where it
        // is.
        if (position in list.indices) recyclerView?.scrollToPosition(position)
    }

    companion object {
        private const val KEY_TAB_ID = "com.torlanix.promotesalepagelist.tabid"

        fun newInstance(tabId: String) = PromoteSalePageListFragment().apply { arguments = Bundle().apply { putString(KEY_TAB_ID, tabId) } }
    }
}
