/*
 * Renders popular search keywords as tappable tag views stacked in a StackLayout and sends the
 * tapped keyword's text to the listener.
 */
package com.torlanix.search.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torlanix.R
import com.torlanix.search.SearchPageAdapter
import com.torlanix.search.wrapper.HotSuggestWrapper
import com.torlanix.ui.StackLayout

internal class HotSuggestViewHolder(v: View, private val listener: SearchPageAdapter.SearchPageViewHolderClickListener?) :
    SearchPageViewHolder<HotSuggestWrapper?>(v), View.OnClickListener {

    private val tagLayout: StackLayout = v.findViewById(R.id.search_hotsuggest_layout)

    @SuppressLint("ResourceAsColor")
    override fun bindData(data: HotSuggestWrapper?, position: Int) {
        // Clearing first is needed because the holder is reused. Without it, each bind would
        // append another copy of the tags. A null wrapper or null list leaves the layout empty.
        tagLayout.removeAllViews()

        val context = itemView.context
        // One LayoutParams instance is shared by every tag view created in this bind.
        val layoutParams = StackLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        data?.data?.forEach {
            addTagView(context, it, layoutParams)
        }
    }

    private fun addTagView(context: Context, keyword: String, layoutParams: StackLayout.LayoutParams) {
        val textView = TextView(context)
        textView.text = keyword
        textView.layoutParams = layoutParams
        textView.background = ContextCompat.getDrawable(context, R.drawable.search_hot_suggest_tag)
        textView.setTextColor(context.getColor(com.torlanix.module.base.R.color.cms_color_black))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        // The holder itself handles every tag's click and tells tags apart only by their text.
        textView.setOnClickListener(this)
        // Single line with an end ellipsis keeps a long keyword to one line inside its tag
        // background.
        textView.isSingleLine = true
        textView.ellipsize = TextUtils.TruncateAt.END
        tagLayout.addView(textView)
    }

    override fun onClick(v: View) {
        // The cast holds because addTagView gives this listener only to TextViews. The text is
        // sent rather than an index.
        listener?.onKeywordClick((v as TextView).text.toString())
    }

}
