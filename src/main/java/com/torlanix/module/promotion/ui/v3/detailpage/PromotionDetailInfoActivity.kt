/*
 * Hosts the promotion detail screen. It reads the promotion id and any preloaded detail data from
 * the intent through PromotionDetailInfoArgumentProvider, subscribes to the view model's detail
 * and loading events, and then asks the view model to load. Each detail event replaces the content
 * frame with a fragment chosen by reward type, and the loading flag shows or hides the progress
 * bar. The toolbar gets its title and back handler in onCreate, right after the layout is set.
 */
package com.torlanix.module.promotion.ui.v3.detailpage

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.torlanix.activity.NyBaseDrawerActivity
import com.torlanix.base.utils.bind
import com.torlanix.base.utils.navigator.argument.provider.PromotionDetailInfoArgumentProvider
import com.torlanix.data.model.promotion.v3.PromotionEngineDetailData
import com.torlanix.module.promotion.R
import com.torlanix.module.promotion.ui.v3.data.PromotionRewardType

class PromotionDetailInfoActivity : NyBaseDrawerActivity() {
    private val toolbar = bind<Toolbar>(com.torlanix.R.id.toolbar)

    private val viewModel: PromotionDetailInfoViewModel by viewModels()

    private val getToolbar: Toolbar
        get() {
            return toolbar.value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.promotion_engine_detail_info_activity_layout)

        setupToolbar()
        val promotionId: Int?
        val detailData: PromotionEngineDetailData?

        val provider = PromotionDetailInfoArgumentProvider(intent.extras)
        val extras = provider.bundle
        // Preloaded data is read from the provider's bundle under a fixed key. It may be null and
        // is passed to the view model as is.
        detailData = extras?.getParcelable("com.torlanix.promoteinfo.activity.data")
        promotionId = provider.promotionId

        // Both observers are registered before loadDetailInfo, so the results of that load reach
        // this screen.
        viewModel.detailInfoEvent.observe(this) {
            showDetailInfoFragment(it)
        }

        viewModel.loading.observe(this) {
            updateProgressBar(it)
        }

        // The !! throws NullPointerException when the intent carries no promotion id.
        viewModel.loadDetailInfo(promotionId!!, detailData)
    }

    private fun setupToolbar() {
        setSupportActionBar(getToolbar)
        setToolbarTitle(
            resources.getString(R.string.strings_promote_promote_activity_infp)
        )
        setNavigationClickListener {
            this.onNavigationClick(it)
        }
    }

    private fun onNavigationClick(view: View) {
        onBackPressedDispatcher.onBackPressed()
    }

    private fun showDetailInfoFragment(data: DetailInfoEvent) {
        // Discount maps to DiscountInfoFragment and RewardPoint to RewardPointFragment. Any other
        // reward type gets an empty Fragment, which shows nothing.
        val fragment = when (data.rewardType) {
            PromotionRewardType.Discount -> {
                DiscountInfoFragment.newInstance(data.detailData)
            }

            PromotionRewardType.RewardPoint -> {
                RewardPointFragment.newInstance(data.detailData)
            }

            else -> Fragment()
        }
        // Because of replace, a later event swaps out the earlier fragment.
        // commitAllowingStateLoss lets the commit go through even after the activity's state was
        // saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment)
            .commitAllowingStateLoss()
    }

    private fun updateProgressBar(isLoading: Boolean) {
        val progressBar = findViewById<ProgressBar>(R.id.promotion_detail_progressbar)
        if (isLoading) {
            progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
        }
    }
}
