/*
 * Shows a member's reward points as a five-column grid of numbered point cells between a date
 * header row and a bottom text row, with a bottom button that opens a gift chooser. Data arrives
 * through onRewardDataChanged, which stores the member and detail data, rebuilds the item list and
 * hands a copy to the adapter, then restyles the button. The fields memberData, rewardDetail and
 * items are shared by the button, the span lookup and both click paths, and the click paths do
 * nothing until both data objects are set. Pull-to-refresh sets a flag and asks the parent
 * fragment to reload; the next data callback stops the spinner. Views are reached through binding,
 * which exists only between onCreateView and onDestroyView.
 */
package com.torlanix.reward.mypoint

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.views.appcompat.PullToRefreshFragmentV3
import com.torlanix.data.model.reward.MemberRewardPointDatum
import com.torlanix.data.model.reward.RewardPointDetailDatum
import com.torlanix.data.model.reward.RewardPointGiftList
import com.torlanix.databinding.MypointRecycleviewLayoutBinding
import com.torlanix.module.base.R
import com.torlanix.reward.RewardPointTabFragment
import com.torlanix.reward.helper.RewardPointUtils
import com.torlanix.reward.model.PointBottomTextItem
import com.torlanix.reward.model.PointDateInfoItem
import com.torlanix.reward.model.PointNumberItem
import com.torlanix.reward.model.RewardPointItem
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.utils.Utils
import java.util.Date

class RewardMyPointFragment : PullToRefreshFragmentV3(), RewardPointTabFragment.RewardDataNotifier, View.OnClickListener {
    private var memberData: MemberRewardPointDatum? = null
    private var rewardDetail: RewardPointDetailDatum? = null
    /**
     * True only between a user pull in onRefresh and the next data callback, so the spinner is not
     * touched for data updates the user did not start.
     */
    private var refreshing: Boolean = false
    /**
     * Source list for the grid; the span lookup reads it by position while the adapter holds a
     * copy, so both are replaced together in updateItems.
     */
    private val items: MutableList<RewardPointItem> = ArrayList()
    private val adapter: RewardPointMyPointAdapter = RewardPointMyPointAdapter()
    /**
     * Null outside the view lifecycle; every !! access here expects onCreateView to have run and
     * onDestroyView not yet.
     */
    private var binding: MypointRecycleviewLayoutBinding? = null
    /**
     * Both values are stored even when null; the grid is rebuilt only when detail data is present,
     * otherwise the old items stay, but the button is restyled on every call.
     */
    override fun onRewardDataChanged(pointData: MemberRewardPointDatum?, detailData: RewardPointDetailDatum?) {
        this@RewardMyPointFragment.rewardDetail = detailData
        this@RewardMyPointFragment.memberData = pointData
        if (null != detailData) {
            updateItems(formatDateRange(detailData))
        }
        updateBottomButton()
        if (refreshing && null != this.getSwipeRefreshLayout()) {
            getSwipeRefreshLayout()?.isRefreshing = false
            refreshing = false
        }
    }

    /**
     * True when the member has at least the first gift's points, e.g. first gift at 10 and 12
     * points gives remainingPoint -2, which is non-positive; false when either value is missing.
     */
    private val isPointEnough: Boolean
        private get() {
            val integer = remainingPoint
            return if (integer != null) isNonPositive(integer) else false
        }

    /**
     * Formats the collection period and the exchange period each as start~end, using the shared
     * reward date format.
     */
    private fun formatDateRange(data: RewardPointDetailDatum): DateString {
        val takeDateStart = Utils.formatDate(Date(data.startDate.timeLong), RewardPointUtils.getDateFormat())
        val takeDateEnd = Utils.formatDate(Date(data.endDate.timeLong), RewardPointUtils.getDateFormat())
        val exchangeDateStart = Utils.formatDate(Date(data.exchangeStartDate.timeLong), RewardPointUtils.getDateFormat())
        val exchangeDateEnd = Utils.formatDate(Date(data.exchangeEndDate.timeLong), RewardPointUtils.getDateFormat())
        return DateString(
                takeDateStart + "~" + takeDateEnd,
                exchangeDateStart + "~" + exchangeDateEnd
        )
    }

    // points still missing to reach the first gift
    private val remainingPoint: Int?
        private get() {
            val currentPoint = memberData?.memberRewardPoint
            val minusPoint = rewardDetail?.rewardPointGiftLists?.firstOrNull()?.point
            // Example: first gift at 10 and member at 7 gives 3; the result turns negative once
            // the member passes that gift.
            return if (null == currentPoint || null == minusPoint) null else minusPoint - currentPoint
        }
    private val notEnoughText: String
        /**
         * Inserts the remaining count into the localized template, or yields an empty string when
         * remainingPoint is null.
         */
        private get() = remainingPoint?.let { String.format(getString(com.torlanix.R.string.reward_bottom_text_notenough), it.toString()) } ?: ""

    /**
     * The count is the larger of the member's points and the last gift's point, e.g. 12 points
     * with the last gift at 30 gives 30, and 80 points is capped to 50; an empty gift list counts
     * as 0.
     */
    private fun calcMaxDisplayCount(myPoint: Int, giftList: ArrayList<RewardPointGiftList>): Int {
        val lastPoint: Int? = giftList.lastOrNull()?.point
        var maxCount = Math.max(myPoint, lastPoint ?: 0)
        if (50 < maxCount) {
            // show at most 50 points on the recyclerView
            maxCount = 50
        }
        return maxCount
    }

    @SuppressLint("ResourceAsColor")
    private fun updateBottomButton() {
        // The listener is attached before clickability is set because setOnClickListener makes a
        // view clickable; the isClickable = false below then holds in the not-enough branch.
        binding!!.bottomButton.setOnClickListener(this)
        if (isPointEnough) {
            binding!!.bottomButton.setText(com.torlanix.R.string.reward_bottom_text)
            binding!!.bottomButton.isClickable = true
            CmsColor.getInstance().applyButtonBackground(binding!!.bottomButton)
        } else {
            binding!!.bottomButton.text = notEnoughText
            binding!!.bottomButton.setTextColor(resources.getColor(com.torlanix.R.color.reward_bottom_text, context?.theme))
            binding!!.bottomButton.isClickable = false
            binding!!.bottomButton.setBackgroundColor(resources.getColor(com.torlanix.R.color.reward_bottom_background, context?.theme))
        }
    }

    /**
     * A number is achieved when it is at or below the member's points, e.g. 8 with 12 points; only
     * numbers equal to some gift's point get a tap action and the full gift list, others get
     * nulls.
     */
    private fun createPointNumberItem(currentPoint: Int, myPoint: Int, giftList: ArrayList<RewardPointGiftList>?): PointNumberItem {
        val hasGift = giftList?.any { it.point == currentPoint } ?: false
        val achieved = currentPoint <= myPoint
        val action = if (hasGift) {
            Runnable { showGiftChooser(currentPoint) }
        } else null

        val list = if (hasGift) {
            giftList
        } else null

        return PointNumberItem(currentPoint, achieved, hasGift, action, list)
    }

    /**
     * Rebuilds the list from scratch; without both data objects only the date header remains.
     */
    private fun updateItems(dateString: DateString) {
        items.clear()
        items.add(PointDateInfoItem(dateString.takeDate, dateString.exchangeDate))
        if (null != rewardDetail && null != memberData) {
            val myPoint = memberData!!.memberRewardPoint
            val maxCount = calcMaxDisplayCount(myPoint, rewardDetail!!.rewardPointGiftLists)
            // The header was added first, so items.size is 1 and numbers run 1..maxCount
            // inclusive, e.g. maxCount 30 gives cells at positions 1 to 30 and the bottom text at
            // 31.
            for (currentPoint in items.size..maxCount) {
                // one item per point, marked whether it is reached and whether it has a gift
                items.add(createPointNumberItem(currentPoint, myPoint, rewardDetail!!.rewardPointGiftLists))
            }
            items.add(PointBottomTextItem(myPoint))
        }
        // The adapter gets its own copy, then a full refresh because the whole list may have
        // changed.
        adapter.setItems(ArrayList(items))
        adapter.notifyDataSetChanged()
    }

    private fun isNonPositive(value: Int): Boolean = value <= 0

    /**
     * Bottom button handler: opens the chooser with every gift of the event and the member's
     * points.
     */
    override fun onClick(view: View) {
        if (null != memberData && null != rewardDetail) {
            AnalyticsManager.getInstance().trackCrashlyticsEventWithLabel(getString(R.string.ga_category_reward_point),
                    getString(R.string.ga_action_btn_press), getString(R.string.ga_label_location_reward_free_gift))
            ActivityNavUtils.openRewardGiftChooser(activity, memberData!!.memberRewardPoint, rewardDetail!!.rewardPointGiftLists, getString(com.torlanix.R.string.reward_all_choose_gift_title_text), rewardDetail!!.id)
        }
    }

    /**
     * Called from a gift cell; passes only the gifts whose point equals the tapped number and puts
     * that number in the chooser title.
     */
    private fun showGiftChooser(currentPoint: Int) {
        if (null != memberData && null != rewardDetail) {
            AnalyticsManager.getInstance().trackCrashlyticsEventWithLabel(getString(R.string.ga_category_reward_point),
                    getString(R.string.ga_action_btn_press), getString(R.string.ga_label_click_has_free_gift_circle))
            val giftChooseList = rewardDetail?.rewardPointGiftLists?.filter { it.point == currentPoint } ?: listOf()
            ActivityNavUtils.openRewardGiftChooser(activity, memberData!!.memberRewardPoint, ArrayList(giftChooseList),
                    String.format(getString(com.torlanix.R.string.reward_choose_gift_title_text), currentPoint.toString()), rewardDetail!!.id)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MypointRecycleviewLayoutBinding.inflate(inflater, container, false)
        // Five columns; the lookup gives point-number cells one column and other rows the full
        // width, and positions beyond items fall back to one column.
        val lm = GridLayoutManager(activity, 5)
        lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (items.size > position && items[position].type != 1) {
                    // Items other than point numbers span all 5 columns
                    5
                } else {
                    // A point number item spans 1 column
                    1
                }
            }
        }
        binding!!.recyclerView.addItemDecoration(RewardPointDecoration())
        binding!!.recyclerView.layoutManager = lm
        binding!!.recyclerView.adapter = adapter
        // Themes the button once before any data arrives; updateBottomButton restyles it later.
        CmsColor.getInstance().applyButtonBackground(binding!!.bottomButton)
        setSwipeRefreshLayout(binding!!.swipeRefreshLayout)
        setupSwipeRefreshLayout()
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the destroyed view hierarchy is not held while the fragment
        // instance lives on.
        binding = null
    }
    override fun onRefresh() {
        // If the parent is not a RewardRefreshPoint, no reload is requested and the flag stays set
        // until a later data callback.
        refreshing = true
        if (parentFragment is RewardRefreshPoint) {
            (parentFragment as RewardRefreshPoint).refreshRewardPoint()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the screen is reported each time the fragment becomes visible
        // again, not only on creation.
        trackScreenName(getString(R.string.ga_screen_name_reward_my_point))
    }

    /**
     * Holds the two ranges from formatDateRange for the date header item.
     */
    inner class DateString(takeDate: String, exchangeDate: String) {
        val takeDate: String = takeDate
        val exchangeDate: String = exchangeDate

    }
}
