package com.torlanix.ecoupon.helper

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.torlanix.MainPageActionControlListener
import com.torlanix.R

/** Tells the member about the present or new coupons found by the promotion check. */
class ShopHomePresentDialog(private val activity: Activity) {

    /** NoResult shows nothing; closing the dialog lets the main page go on to its next popup. */
    fun show(result: PromotionCheckResult) {
        val message = when (result) {
            PromotionCheckResult.FirstDownloadPresent -> activity.getString(R.string.shop_home_present_first_download)
            is PromotionCheckResult.NewPromotions -> activity.getString(R.string.shop_home_present_new_promotions, result.count)
            PromotionCheckResult.NoResult -> return
        }
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener { (activity as? MainPageActionControlListener)?.refreshMainPage() }
            .show()
    }
}
