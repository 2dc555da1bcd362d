/*
 * Drives the shop coupon detail. loadData fetches the coupon through the repo, keeps it as the
 * current item and sets the take button by its state. takeCoupon collects the coupon and replaces
 * the current item with the member's copy. Both requests go into one disposable set, which clear
 * empties. The take-direct flag must be set before loadData for an untaken coupon to be taken
 * automatically, and show resets it after the first result.
 */
package com.torlanix.module.coupon.ui.o2ocoupon

import android.app.Activity
import com.torlanix.core.global.config.member.MemberStorage
import com.torlanix.core.login.LoginStatusHelper
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.module.coupon.service.CouponManager
import com.torlanix.share.NyShare
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Loads the shop coupon [couponId] and takes it for the member. A coupon not yet taken offers the
 * take action (taken at once when [isTakeDirect], e.g. back from login); a taken one offers use,
 * and a used one no action.
 */
class ShopCouponDetailPresenter(
    private val view: ShopCouponDetailContract.View,
    private val repo: ShopCouponDetailRepoImp,
    private val couponId: Long,
) : ShopCouponDetailContract.Presenter {
    private val disposables = CompositeDisposable()
    /**
     * The last coupon shown or taken, and null until the first load answers.
     */
    private var item: PhpCouponItem? = null
    private var takeDirect = false

    override fun loadData() {
        view.showProgressBar()
        disposables.add(repo.getCoupon(couponId).observeOn(AndroidSchedulers.mainThread()).subscribe({
            view.hideProgressBar()
            show(it)
        }, {
            view.hideProgressBar()
            view.showErrorMessage(it.message.orEmpty())
        }))
    }

    private fun show(coupon: PhpCouponItem) {
        item = coupon
        view.bindCouponItem(coupon)
        view.showCouponDetail(coupon)
        // A coupon without a count limit has no count to show.
        if (coupon.coupon.count_limit == null) view.hideCouponCount()
        when {
            // No member coupon id means the coupon is not taken yet, so the take button is
            // offered; the coupon is taken at once only when take-direct was set and the member is
            // logged in.
            coupon.coupon.user_coupon_id == null -> {
                view.setupTakeButtonClick()
                if (takeDirect && isLogin()) takeCoupon(coupon)
            }
            coupon.coupon.isUsed -> view.disableTakeButton()
            else -> view.setupTakeButtonAction(coupon)
        }
        // The flag is reset so that a later reload does not take the coupon again.
        takeDirect = false
    }

    override fun takeCoupon(item: PhpCouponItem) {
        view.showTakeButtonLoading()
        disposables.add(repo.takeCoupon(item.id).observeOn(AndroidSchedulers.mainThread()).subscribe({
            view.hideTakeButtonLoading()
            this.item = it
            view.onCouponTaken(it)
        }, {
            view.hideTakeButtonLoading()
            // The repo's error may wrap the API error, so its cause is checked first; code API0008
            // gets its own message instead of the raw error text.
            val e = it.cause ?: it
            if (e is CouponManager.CouponApiException && e.code == "API0008") view.showTakenOverError() else view.showErrorMessage(e.message.orEmpty())
        }))
    }

    override fun getCouponItem(): PhpCouponItem? = item
    override fun isLogin(): Boolean = LoginStatusHelper.isLoggedIn()
    override fun setTakeDirect(isTakeDirect: Boolean) { takeDirect = isTakeDirect }
    override fun isTakeDirect(): Boolean = takeDirect
    override fun getUserAccountId(): Long = MemberStorage.getMemberId().toLongOrNull() ?: 0L
    override fun formatDate(time: Long): String = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Date(time))

    override fun shareCoupon(activity: Activity, description: String, link: String, contentId: Long) {
        NyShare.Builder().setTitle(description).setUrl(link).build().share(activity)
    }

    override fun clear() = disposables.clear()
}
