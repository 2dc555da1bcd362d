/*
 * Declares both sides of the shop coupon detail screen: the view that the presenter drives to bind
 * the coupon, set up the take button and report progress or errors, and the presenter that the
 * view calls to load, take, share and format.
 */
package com.torlanix.module.coupon.ui.o2ocoupon

import android.app.Activity
import com.torlanix.data.model.php.PhpCouponItem

/** The shop (O2O) coupon detail: what the screen shows and what its presenter does. */
interface ShopCouponDetailContract {
    /**
     * ShopCouponDetailPresenter makes these calls from its request results, which it delivers on
     * the main thread.
     */
    interface View {
        fun bindCouponItem(item: PhpCouponItem)
        fun showCouponDetail(mCouponItem: PhpCouponItem)
        fun hideCouponCount()
        fun showVipBadge()
        fun showTakeButtonLoading()
        fun disableTakeButton()
        fun hideTakeButtonLoading()
        fun setupTakeButtonAction(item: PhpCouponItem)
        fun showFamilyDesc()
        fun setupTakeButtonClick()
        fun showTakenOverError()
        fun showLoading()
        fun hideLoading()
        fun showErrorMessage(msg: String)
        fun showProgressBar()
        fun hideProgressBar()
        fun onCouponTaken(item: PhpCouponItem)
    }

    interface Presenter {
        fun loadData()
        /**
         * Takes the coupon for the member, and the answer comes back through onCouponTaken,
         * showTakenOverError or showErrorMessage.
         */
        fun takeCoupon(item: PhpCouponItem)
        fun getCouponItem(): PhpCouponItem?
        fun isLogin(): Boolean
        fun setTakeDirect(isTakeDirect: Boolean)
        fun isTakeDirect(): Boolean
        fun getUserAccountId(): Long
        fun formatDate(time: Long): String
        fun shareCoupon(activity: Activity, description: String, link: String, contentId: Long)
        /**
         * Drops pending requests so that no result reaches the view after the screen is gone.
         */
        fun clear()
    }
}
