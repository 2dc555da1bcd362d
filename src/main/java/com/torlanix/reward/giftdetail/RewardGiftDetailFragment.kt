/*
 * Shows a reward activity and its gifts in a vertical list, which is filled only when the parent
 * tab pushes data through onRewardDataChanged. Each push rebuilds the whole list and hands a copy
 * to the adapter: first one header item built from the activity detail, then one item per gift.
 * The header and gift rows carry click callbacks. Each callback logs an analytics event, then
 * opens either the activity detail screen or the gift's location-wizard barcode screen. Date
 * ranges are formatted once per push and shared by the header and its detail navigation.
 */
package com.torlanix.reward.giftdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.views.appcompat.ActionBarFragment
import com.torlanix.data.model.reward.MemberRewardPointDatum
import com.torlanix.data.model.reward.RewardPointDetailDatum
import com.torlanix.data.model.reward.RewardPointGiftList
import com.torlanix.databinding.RewardGiftListRecycleviewLayoutBinding
import com.torlanix.module.base.R
import com.torlanix.reward.RewardPointTabFragment
import com.torlanix.reward.helper.RewardPointUtils
import com.torlanix.reward.model.GiftDetailItem
import com.torlanix.reward.model.GiftTopItem
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.utils.Utils
import java.util.ArrayList
import java.util.Date

class RewardGiftDetailFragment : ActionBarFragment(), RewardPointTabFragment.RewardDataNotifier {
    /**
     * The adapter is created with the fragment rather than the view, so the same adapter and its
     * last data are reattached when the view is recreated.
     */
    private val giftAdapter = RewardPointGiftAdapter()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = RewardGiftListRecycleviewLayoutBinding.inflate(inflater, container, false)

        binding.recyclerView.layoutManager = LinearLayoutManager(activity)
        binding.recyclerView.adapter = giftAdapter

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        trackScreenName(getString(R.string.ga_screen_name_reward_gift_detail))
    }

    /**
     * The tab host calls this when either dataset changes, and either argument may be null. A null
     * detail leaves the current list untouched.
     */
    override fun onRewardDataChanged(rewardPointData: MemberRewardPointDatum?, rewardDetailData: RewardPointDetailDatum?) {
        showGiftList(rewardDetailData, rewardPointData)
        giftAdapter.notifyDataSetChanged()
    }

    private fun showGiftList(detailData: RewardPointDetailDatum?, pointData: MemberRewardPointDatum?) {
        // Without detail data nothing is rebuilt. Missing point data is handled below as zero
        // points.
        if (detailData != null) {
            val dateString = buildDateStrings(detailData)
            val giftList = detailData.rewardPointGiftLists

            val realItem = ArrayList<GiftRewardPointItem>()
            // The header always sits at index 0 so it shows above the gifts. Its click lambda
            // captures this push's detail and date strings.
            realItem.add(0, GiftTopItem(
                activityTitle = detailData.name,
                activityArticle = detailData.description,
                takeDate = dateString.takeDate,
                exchangeDate = dateString.exchangeDate,
                notice = detailData.note,
                storeList = detailData.rewardPointStoreLists,
                onDetailClick = { openRewardDetail(detailData, dateString) }
            ))
            // A null gift list yields a list that holds only the header.
            giftList?.forEach {
                // The availability flag compares the member's points with the gift cost, treating
                // missing point data as 0. With 120 points, a 100-point gift is enabled and a
                // 150-point gift is not.
                realItem.add(GiftDetailItem(it.name,
                    it.imageUrl,
                    it.point,
                    (pointData?.memberRewardPoint ?: 0) >= it.point,
                    onDetailClick = { openGiftDetail(it, detailData) },
                    barCode = it.barCode,
                    barCodeType = it.barCodeTypeDef))
            }
            // A fresh copy is passed, so the adapter holds its own list rather than this local
            // one.
            giftAdapter.setData(ArrayList(realItem))
            giftAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Each range reads "start~end" in the pattern from RewardPointUtils.getDateFormat, built from
     * the millisecond timeLong values passed to Date.
     */
    private fun buildDateStrings(detailData: RewardPointDetailDatum): DateString {

        val takeStarDate = Utils.formatDate(Date(detailData.startDate.timeLong), RewardPointUtils.getDateFormat())
        val takeEndDate = Utils.formatDate(Date(detailData.endDate.timeLong), RewardPointUtils.getDateFormat())
        val exchangeStartDate = Utils.formatDate(Date(detailData.exchangeStartDate.timeLong), RewardPointUtils.getDateFormat())
        val exchangeEndDate = Utils.formatDate(Date(detailData.exchangeEndDate.timeLong), RewardPointUtils.getDateFormat())

        return DateString("$takeStarDate~$takeEndDate","$exchangeStartDate~$exchangeEndDate" )
    }

    /**
     * Holds the two preformatted ranges so the header text and the detail screen show identical
     * strings.
     */
    private inner class DateString(val takeDate:String, val exchangeDate:String)

    private fun openRewardDetail(datum: RewardPointDetailDatum, dateString: DateString) {
        AnalyticsManager.getInstance().trackCrashlyticsEventWithLabel(
                getString(R.string.ga_category_reward_point),
                getString(R.string.ga_action_btn_press),
                getString(R.string.ga_label_reward_detail)
        )

        /**
         * The detail screen gets the same take and exchange strings the header displayed, plus the
         * store list and note.
         */
        ActivityNavUtils.openRewardPointDetail(activity, datum.id, datum.name, datum.description, dateString.takeDate, dateString.exchangeDate, datum.rewardPointStoreLists, datum.note)
    }

    private fun openGiftDetail(giftDatum: RewardPointGiftList, datum: RewardPointDetailDatum) {
        AnalyticsManager.getInstance().trackCrashlyticsEventWithLabel(
                getString(R.string.ga_category_reward_point),
                getString(R.string.ga_action_btn_press),
                getString(R.string.ga_label_reward_gift_detail)
        )
        // Passes the gift's own id, name, image, barcode and barcode type, plus the parent
        // activity id.
        ActivityNavUtils.openLocationWizardRewardPoint(activity, giftDatum.id, giftDatum.name, giftDatum.imageUrl, giftDatum.barCode, giftDatum.barCodeTypeDef, datum.id)
    }
}
