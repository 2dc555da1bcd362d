/*
 * Shows a part number the user can search by, captioned with the configured part-number label, and
 * reports taps with the bound wrapper and position.
 */
package com.torlanix.search.viewholder

import android.view.View
import android.widget.TextView
import com.torlanix.R
import com.torlanix.core.shared.preferences.AppSettingPrefs
import com.torlanix.search.SearchPageAdapter
import com.torlanix.search.wrapper.PartNumberWrapper

internal class PartNumberViewHolder(
    v: View,
    private var listener: SearchPageAdapter.SearchPageViewHolderClickListener?,
) :
    SearchPageViewHolder<PartNumberWrapper>(v), View.OnClickListener {

    private val wordingView: TextView = v.findViewById(R.id.search_part_number_wording)

    private val partNumberView: TextView = v.findViewById(R.id.search_part_number)

    private var item: PartNumberWrapper? = null

    private var position: Int = 0

    /**
     * The caption is built once per holder from settings and reused across binds. The row's click
     * handler is also registered here, once.
     */
    init {
        val resources = v.resources
        wordingView.text = resources.getString(
            R.string.search_by_part_number,
            AppSettingPrefs(v.context).getPartNumberLabel()
        )
        v.setOnClickListener(this)
    }

    override fun bindData(data: PartNumberWrapper, position: Int) {
        this.item = data
        this.position = position
        partNumberView.text = data.data
    }

    override fun onClick(v: View) {
        // The non-null assertion throws if the row is tapped before bindData has stored an item.
        listener?.onItemClick(item!!, position)
    }

}
