/*
 * Shows a previously searched part number under a caption built from the app's configured
 * part-number label, and reports taps with the bound wrapper and position.
 */
package com.torlanix.search.viewholder

import android.view.View
import android.widget.TextView
import com.torlanix.R
import com.torlanix.core.shared.preferences.AppSettingPrefs
import com.torlanix.search.SearchPageAdapter
import com.torlanix.search.wrapper.PartNumberHistoryWrapper

internal class PartNumberHistoryViewHolder(
    v: View,
    private var listener: SearchPageAdapter.SearchPageViewHolderClickListener?,
) :
    SearchPageViewHolder<PartNumberHistoryWrapper>(v), View.OnClickListener {

    private val wordingView: TextView = v.findViewById(R.id.search_part_number_wording)

    private val partNumberView: TextView = v.findViewById(R.id.search_part_number)

    private var item: PartNumberHistoryWrapper? = null

    private var position: Int = 0

    /**
     * The caption depends only on settings, so it is formatted once per holder rather than on
     * every bind. A label changed later is not picked up by holders already created.
     */
    init {
        val resources = v.resources
        wordingView.text = resources.getString(
            R.string.search_by_part_number,
            AppSettingPrefs(v.context).getPartNumberLabel()
        )
        v.setOnClickListener(this)
    }

    override fun bindData(data: PartNumberHistoryWrapper, position: Int) {
        this.item = data
        this.position = position
        partNumberView.text = data.data
    }

    override fun onClick(v: View) {
        // The non-null assertion throws if the row is tapped before bindData has run.
        listener?.onItemClick(item!!, position)
    }

}
