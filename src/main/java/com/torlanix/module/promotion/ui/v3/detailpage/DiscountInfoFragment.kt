/*
 * Shows the details of a discount-type promotion from a PromotionEngineDetailData passed in the
 * fragment arguments. newInstance stores the data under a private key, onCreateView reads it back
 * into detailData and inflates the layout, and onViewCreated then fills the title, date range,
 * description, rules, discount text, notes, target regions, registration period and terms. Each
 * private bind helper looks up its own views in the given root and sets their text and visibility.
 * When detailData is null nothing is bound and the layout keeps its inflated state. Bulleted
 * sections are built with BulletTextGenerator in the base module's black colour.
 */
package com.torlanix.module.promotion.ui.v3.detailpage

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.torlanix.base.utils.BulletColorfulText
import com.torlanix.base.utils.BulletTextGenerator
import com.torlanix.base.utils.datetimeformatter.DateTimeTextUtils
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.core.model.date.TorlanixDate
import com.torlanix.data.model.promotion.v3.PromotionEngineDetailData
import com.torlanix.data.model.promotion.v3.PromotionEngineTypeEnum
import com.torlanix.module.promotion.R

class DiscountInfoFragment : Fragment() {

    /**
     * Set in onCreateView before onViewCreated reads it, and stays null if no data was passed in
     * the arguments.
     */
    private var detailData: PromotionEngineDetailData? = null

    /**
     * Runs each rule string through PriceFormatHelper.parseWordingPrice, wraps it as a bullet
     * entry and joins all entries into one styled text in black; an empty list is handed to the
     * generator unchanged.
     */
    private fun buildRulesText(rules: List<String>): SpannableStringBuilder {
        val color = resources.getColor(com.torlanix.module.base.R.color.cms_color_black, null)
        val bullet = BulletTextGenerator()
        val bulletText = rules.map { BulletColorfulText(PriceFormatHelper.parseWordingPrice(it), null, true) }
        val displayMetrics = resources.displayMetrics

        return bullet.buildBulletText(bulletText, color, displayMetrics)
    }

    /**
     * Picks what the discount line shows. Free-gift types and MultiBuyLowestPriceFree show the
     * rule description, other types show the calculation label followed by the discount
     * description, and when that is empty the line is hidden.
     */
    private fun bindDiscountDesc(view: View, data: PromotionEngineDetailData) {
        val runningRuleView: TextView = view.findViewById(R.id.promotion_engine_detail_discount_desc)
        val notesView: TextView = view.findViewById(R.id.promotion_engine_detail_notes)
        val type = PromotionEngineTypeEnum.from(data.promotionEngineType)
        when {
            // Checked first, so these types show ruleDescription even when discountDescription is
            // also filled in.
            PromotionEngineTypeEnum.isPromotionEnginFreeGift(type) || type == PromotionEngineTypeEnum.MultiBuyLowestPriceFree -> {
                runningRuleView.visibility = View.VISIBLE
                runningRuleView.text = PriceFormatHelper.parseWordingPrice(data.ruleDescription)
            }
            data.discountDescription.isNotEmpty() -> {
                runningRuleView.visibility = View.VISIBLE
                val content = resources.getString(R.string.promotion_discount_calculation_description) +
                    PriceFormatHelper.parseWordingPrice(data.discountDescription)
                runningRuleView.text = content
            }
            else -> {
                // With the discount line gone, the notes view's top margin is set to zero so no
                // gap is left above it. The cast throws ClassCastException if notesView is not
                // inside a ConstraintLayout, and the params must be assigned back for the new
                // margin to apply.
                runningRuleView.visibility = View.GONE
                val params = (notesView.layoutParams as ConstraintLayout.LayoutParams)
                params.topMargin = 0
                notesView.layoutParams = params
            }
        }
    }

    /**
     * A null or empty list hides both the heading and the list. Otherwise each region becomes one
     * bullet in black.
     */
    private fun bindTargetRegion(view: View, targetRegionList: List<String>?) {
        val regionHead: TextView = view.findViewById(R.id.promotion_engine_detail_region_head)
        val regionDesc: TextView = view.findViewById(R.id.promotion_engine_detail_region_desc)

        val regionList = targetRegionList?.map { BulletColorfulText(it) } ?: emptyList()
        if (regionList.isNotEmpty()) {
            regionHead.visibility = View.VISIBLE
            regionDesc.visibility = View.VISIBLE
            val regionBulletText = BulletTextGenerator()
            val color = resources.getColor(com.torlanix.module.base.R.color.cms_color_black, null)
            val displayMetrics = resources.displayMetrics
            regionDesc.text = regionBulletText.buildBulletText(regionList, color, displayMetrics)
        } else {
            regionHead.visibility = View.GONE
            regionDesc.visibility = View.GONE
        }
    }

    /**
     * Both dates are needed. If either is null the registration block is not touched here and
     * keeps its layout visibility.
     */
    private fun bindRegisterTime(registerTimeStart: TorlanixDate?, registerTimeEnd: TorlanixDate?, view: View) {
        if (registerTimeStart != null && registerTimeEnd != null) {
            val registerActivity: LinearLayout = view.findViewById(R.id.promotion_engine_detail_register_activity)
            val registerTime: TextView = view.findViewById(R.id.promotion_engine_detail_register_time_between)
            registerActivity.visibility = View.VISIBLE
            registerTime.text = DateTimeTextUtils.getTimeBetweenText(
                view.context,
                registerTimeStart.timeLong,
                registerTimeEnd.timeLong,
                "",
                true
            )
        }
    }

    /**
     * Shows the heading and the text only for non-null, non-empty terms; otherwise both views keep
     * their layout state.
     */
    private fun bindTerms(terms: String?, view: View) {
        if (!terms.isNullOrEmpty()) {
            val termsHeader: TextView = view.findViewById(R.id.promotion_engine_detail_terms_header)
            val termsContent: TextView = view.findViewById(R.id.promotion_engine_detail_terms_content)
            termsHeader.visibility = View.VISIBLE
            termsContent.text = terms
            termsContent.visibility = View.VISIBLE
        }
    }

    /**
     * The data is read before inflating, so detailData is ready by the time onViewCreated runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val pd = arguments?.getParcelable<PromotionEngineDetailData>(PROMOTION_DETAIL_DATA)
        detailData = pd
        return inflater.inflate(R.layout.promotion_engine_detail_info_discount_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title: TextView = view.findViewById(R.id.promotion_engine_detail_title)
        val timeBetween: TextView = view.findViewById(R.id.promotion_engine_detail_time_between)
        val desc: TextView = view.findViewById(R.id.promotion_engine_detail_desc)
        val ruleHead: TextView = view.findViewById(R.id.promotion_engine_detail_rule_head)
        val rules: TextView = view.findViewById(R.id.promotion_engine_detail_rules)
        val notes: TextView = view.findViewById(R.id.promotion_engine_detail_notes)
        detailData?.let {
            title.text = it.name
            // A missing start or end date is passed as 0L, and a null extra text as an empty
            // string.
            timeBetween.text = DateTimeTextUtils.getTimeBetweenText(
                view.context,
                it.startDateTime?.timeLong ?: 0L,
                it.endDateTime?.timeLong ?: 0L,
                it.extraDateTimeText.orEmpty(),
                true
            )
            desc.text = it.description
            val type = PromotionEngineTypeEnum.from(it.promotionEngineType)
            // The five listed types show the whole ruleList. Every other type shows the single
            // rule field wrapped in a one-item list, so for those types the rules section is
            // always visible.
            val ruleList = when (type) {
                PromotionEngineTypeEnum.RewardReachPriceWithPoint,
                PromotionEngineTypeEnum.RewardReachPriceWithRatePoint,
                PromotionEngineTypeEnum.DiscountReachPieceWithFreeGift,
                PromotionEngineTypeEnum.DiscountReachPriceWithFreeGift,
                PromotionEngineTypeEnum.MultiBuyLowestPriceFree -> it.ruleList

                else -> listOf(it.rule)
            }
            // Only the five types above can reach the hidden branch, when their ruleList is empty.
            if (ruleList.isNotEmpty()) {
                ruleHead.visibility = View.VISIBLE
                rules.visibility = View.VISIBLE
                rules.text = buildRulesText(ruleList)
            } else {
                ruleHead.visibility = View.GONE
                rules.visibility = View.GONE
            }

            bindDiscountDesc(view, it)

            // Notes are always set as bullet text, even when noteList is empty. bindDiscountDesc
            // above may already have zeroed the notes' top margin.
            val bulletText = it.noteList.map { note ->
                BulletColorfulText(PriceFormatHelper.parseWordingPrice(note))
            }
            val bullet = BulletTextGenerator()
            val color = resources.getColor(com.torlanix.module.base.R.color.cms_color_black, null)
            val displayMetrics = resources.displayMetrics
            notes.text = bullet.buildBulletText(bulletText, color, displayMetrics)
            bindTargetRegion(view, it.targetRegionList)
            bindRegisterTime(it.registerTimeStart, it.registerTimeEnd, view)
            bindTerms(it.terms, view)
        }
    }

    companion object {
        /**
         * A null argument is still stored under the key, and the fragment then binds nothing.
         */
        fun newInstance(promotionInfoData: PromotionEngineDetailData?): DiscountInfoFragment {
            val fragment = DiscountInfoFragment()
            val data = Bundle().apply {
                putParcelable(PROMOTION_DETAIL_DATA, promotionInfoData)
            }
            fragment.arguments = data
            return fragment
        }

        /**
         * The argument key that newInstance writes and onCreateView reads.
         */
        private const val PROMOTION_DETAIL_DATA = "com.torlanix.module.promotion.ui.v3.detail.discount"
    }
}
