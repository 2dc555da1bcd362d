/*
 * Shows one tab of promotions as a scrolling column of text rows, loaded from the server each time
 * the view is created, for the shop and for the tab type fixed by each subclass. Each row holds
 * the promotion's name and its period text, and opens the detail activity with the promotion id. A
 * failed load goes to ApiErrorHandler and leaves the column empty, while an empty result shows one
 * message row. The four subclasses only pick the tab type, and they have the no-argument
 * constructors that instantiating a page by class name needs.
 */
package com.torlanix.module.promotion.ui.list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.torlanix.base.api.WebApiClient
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.base.utils.datetimeformatter.DateTimeTextUtils
import com.torlanix.base.utils.navigator.argument.provider.PromotionDetailInfoArgumentProvider
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.promotion.PromotionListItem
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v3.detailpage.PromotionDetailInfoActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** One tab of the promotion list: the promotions of [tabType] from the server, each opening its detail. */
abstract class PromotionListFragment(private val tabType: String) : Fragment() {
    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        return ScrollView(inflater.context).apply { addView(list) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view lifecycle scope cancels the load when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val promotions = try {
                // A null body or a null list counts as no promotions.
                WebApiClient.getPromotionList(NyConfigV2.getShopId(), tabType).data?.promotionList.orEmpty()
            } catch (e: Exception) {
                // Cancellation is rethrown so that leaving the screen is not reported as an API
                // error.
                if (e is CancellationException) throw e
                ApiErrorHandler.handle(e)
                return@launch
            }
            if (promotions.isEmpty()) list.addView(row(getString(R.string.promotion_list_empty)))
            promotions.forEach { promotion -> list.addView(row(text(promotion)).apply { setOnClickListener { open(promotion) } }) }
        }
    }

    /**
     * A missing start or end time is passed on as 0.
     */
    private fun text(promotion: PromotionListItem) = promotion.name + "\n" + DateTimeTextUtils.getTimeBetweenText(
        requireContext(), promotion.startDateTime?.timeLong ?: 0L, promotion.endDateTime?.timeLong ?: 0L, "", true,
    )

    private fun row(text: String) = TextView(requireContext()).apply {
        this.text = text
        // Padding is in raw pixels, not dp.
        setPadding(48, 32, 48, 32)
    }

    private fun open(promotion: PromotionListItem) {
        val extras = PromotionDetailInfoArgumentProvider.BundleBuilder().setPromotionId(promotion.promotionId).build()
        startActivity(Intent(requireContext(), PromotionDetailInfoActivity::class.java).putExtras(extras))
    }
}

class PromotionDiscountNewestListFragment : PromotionListFragment("Newest")

class PromotionDiscountComingToEndListFragment : PromotionListFragment("ComingToEnd")

class PromotionDiscountCrmLoyaltyFragment : PromotionListFragment("CrmMemberTierTotalPrice")

class PromotionRegionDiscountListFragment : PromotionListFragment("Region")
