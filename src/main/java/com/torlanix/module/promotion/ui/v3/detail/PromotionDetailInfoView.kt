/*
 * Binds the promotion head's texts, image and member level into views inflated once, and hides the
 * optional parts when their text or URL is empty. The countdown keeps the end time and an end
 * callback as state. setDetailData stores them, updateCountdown redraws the time left each time
 * its owner calls it and fires the callback once the end has passed, and reset drops both so the
 * count stops. clear only empties texts and leaves the image and the countdown state in place.
 */
package com.torlanix.module.promotion.ui.v3.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.data.model.promotion.v3.PromotionEngineDetailData
import com.torlanix.module.promotion.R

/**
 * The head of the promotion page: title, rules, member level, the time left (ticking through
 * [updateCountdown]) and a link to the promotion's details.
 */
class PromotionDetailInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val topBlock: TextView
    private val title: TextView
    private val image: ImageView
    private val rules: TextView
    private val memberLevel: TextView
    private val countdown: TextView
    private val detailLink: TextView
    private val loading: ProgressBar
    /**
     * End time in epoch milliseconds; null means there is no countdown to draw.
     */
    private var endMillis: Long? = null
    /**
     * Cleared after it runs, so the end is reported once per setDetailData.
     */
    private var onEnded: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.promotion_detail_info_view, this, true)
        topBlock = findViewById(R.id.promotion_info_top_block)
        title = findViewById(R.id.promotion_info_title)
        image = findViewById(R.id.promotion_info_image)
        rules = findViewById(R.id.promotion_info_rules)
        memberLevel = findViewById(R.id.promotion_info_member_level)
        countdown = findViewById(R.id.promotion_info_countdown)
        detailLink = findViewById(R.id.promotion_info_detail_link)
        loading = findViewById(R.id.promotion_info_loading)
    }

    /** Shows the promotion; [onEnded] runs once when its end time passes while shown. */
    fun setDetailData(data: PromotionEngineDetailData?, onEnded: () -> Unit) {
        title.text = data?.name.orEmpty()
        endMillis = data?.endDateTime?.timeLong
        this.onEnded = onEnded
        updateCountdown()
    }

    /** The time left ("Ends in 2d 03:04:05"). */
    fun updateCountdown() {
        val end = endMillis ?: return
        val left = end - System.currentTimeMillis()
        // At or after the end, every call shows the ended text, but only the first one runs the
        // callback.
        if (left <= 0) {
            countdown.setText(R.string.strings_promotion_discount_is_end)
            onEnded?.invoke()
            onEnded = null
            return
        }
        // Whole seconds are split into days, hours, minutes and seconds: 183,845,000 ms left gives
        // 183845 s, which shows as 2 days, 3 hours, 4 minutes and 5 seconds.
        val s = left / 1000
        countdown.text = context.getString(R.string.promotion_ends_in, s / 86400, (s % 86400) / 3600, (s % 3600) / 60, s % 60)
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setTopBlock(text: String) {
        topBlock.text = text
        topBlock.visibility = if (text.isEmpty()) GONE else VISIBLE
    }

    /** The rules, in the shop's currency; one per line, bulleted when [isBulleted]. */
    fun setRules(list: List<String>, isBulleted: Boolean) {
        // Each rule's price wording is formatted before the bullet is put in front of it.
        rules.text = list.joinToString("\n") { (if (isBulleted) "• " else "") + PriceFormatHelper.parseWordingPrice(it) }
    }

    fun setImage(url: String) {
        image.visibility = if (url.isEmpty()) GONE else VISIBLE
        // The image is loaded only when there is a URL; an empty URL only hides the view.
        if (url.isNotEmpty()) com.torlanix.base.utils.ImageLoader.getInstance(context).displayImage(url, image)
    }

    fun setMemberLevelText(text: String) {
        memberLevel.text = text
        memberLevel.visibility = if (text.isEmpty()) GONE else VISIBLE
    }

    fun setOnClickDetailListener(listener: () -> Unit) {
        detailLink.setOnClickListener { listener() }
    }

    fun showLoading() {
        loading.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loading.visibility = View.GONE
    }

    /** Empties the texts (before the promotion is loaded again). */
    fun clear() {
        listOf(title, rules, countdown).forEach { it.text = "" }
        setMemberLevelText("")
        setTopBlock("")
    }

    /** [clear], and the countdown stops. */
    fun reset() {
        clear()
        endMillis = null
        onEnded = null
    }
}
