package com.torlanix.category.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.R
import com.torlanix.nineyirouter.NyRouter

/**
 * A strip of smart tags. A tap opens the tag list of that tag (the route routingTagCategoryFragment
 * with the extra com.torlanix.extra.tagCategoryKey); the tags being looked at (setCurrentLook) are
 * not offered again. With no tags the strip is hidden.
 */
class SmartTagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    private val row = LinearLayout(context)
    private var currentLook: List<String> = emptyList()
    private var screenName: String? = null

    init {
        addView(row)
        visibility = View.GONE
    }

    /** The screen the strip sits on, as tracking names it. */
    fun setTrackingScreenName(screenName: String?, @Suppress("UNUSED_PARAMETER") screenId: String?) {
        this.screenName = screenName
    }

    fun setCurrentLook(tags: List<String>) {
        currentLook = tags.toList()
    }

    /** Shows [tags] (those not looked at already); [isClearOld] first removes the shown ones. */
    fun setTags(tags: List<String>, isClearOld: Boolean) {
        if (isClearOld) row.removeAllViews()
        tags.filter { it !in currentLook }.forEach { tag ->
            row.addView(TextView(context).apply {
                text = "#$tag"
                setPadding(24, 16, 24, 16)
                setOnClickListener { openTag(tag) }
            })
        }
        visibility = if (row.childCount > 0) View.VISIBLE else View.GONE
    }

    private fun openTag(tag: String) {
        NyRouter.build(R.string.routingTagCategoryFragment)
            .apply { args.putStringArray(TAG_CATEGORY_KEY, arrayOf(tag)) }
            .navigate(context)
    }

    companion object {
        const val TAG_CATEGORY_KEY = "com.torlanix.extra.tagCategoryKey"
    }
}
