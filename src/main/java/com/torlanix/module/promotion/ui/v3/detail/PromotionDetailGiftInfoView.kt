/*
 * Shows one text line per gift title and rebuilds the list on each call.
 */
package com.torlanix.module.promotion.ui.v3.detail

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.data.model.promotion.v3.PromotionEngineDetailData

/** The gifts of a free-gift promotion, one line each. */
class PromotionDetailGiftInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    /**
     * Earlier gift lines are removed first; the promotion's name serves only as the view's content
     * description for accessibility services.
     */
    fun setGiftData(detail: PromotionEngineDetailData, data: List<PromotionDetailGiftItem>) {
        removeAllViews()
        data.forEach { gift -> addView(TextView(context).apply { text = gift.title }) }
        contentDescription = detail.name
    }
}
