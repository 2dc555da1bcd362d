/*
 * Builds one padded text view from the promotion stored in the arguments: its name, its period,
 * then its rules followed by its notes as black bullets. newInstance stores the data under DATA,
 * and onCreateView reads it back from there.
 */
package com.torlanix.module.promotion.ui.v3.detailpage

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import com.torlanix.base.utils.BulletColorfulText
import com.torlanix.base.utils.BulletTextGenerator
import com.torlanix.base.utils.datetimeformatter.DateTimeTextUtils
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.data.model.promotion.v3.PromotionEngineDetailData

/** Shows a promotion with the RewardPoint reward type: name, period, point rules and notes. */
class RewardPointFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = TextView(inflater.context).apply { setPadding(48, 48, 48, 48) }
        // Without arguments or stored data, the padded view stays empty.
        val data = arguments?.let { BundleCompat.getParcelable(it, DATA, PromotionEngineDetailData::class.java) } ?: return view
        val color = resources.getColor(com.torlanix.module.base.R.color.cms_color_black, null)
        // Rules come before notes, and each passes through the price wording formatter before it
        // is bulleted.
        val lines = (data.ruleList + data.noteList).map { BulletColorfulText(PriceFormatHelper.parseWordingPrice(it)) }
        // A missing start or end time is passed to the period text as 0.
        view.text = SpannableStringBuilder(data.name).append("\n")
            .append(DateTimeTextUtils.getTimeBetweenText(inflater.context, data.startDateTime?.timeLong ?: 0L, data.endDateTime?.timeLong ?: 0L, data.extraDateTimeText.orEmpty(), true))
            .append("\n\n")
            .append(BulletTextGenerator().buildBulletText(lines, color, resources.displayMetrics))
        return view
    }

    companion object {
        private const val DATA = "com.torlanix.module.promotion.ui.v3.detail.rewardpoint"

        fun newInstance(data: PromotionEngineDetailData?) = RewardPointFragment().apply {
            // A null promotion is stored as is, and the view then stays empty.
            arguments = Bundle().apply { putParcelable(DATA, data) }
        }
    }
}
