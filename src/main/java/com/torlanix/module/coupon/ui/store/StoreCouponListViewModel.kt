package com.torlanix.module.coupon.ui.store

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.php.PhpCouponItem
import com.torlanix.data.model.php.PhpCouponList
import com.torlanix.ecoupon.helper.PromotionSharePreferenceHelper
import com.torlanix.module.coupon.service.CouponManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/** Loads the shop's store coupons (type 0) or the member's collected ones (type 1); a failed load gives an empty list. */
class StoreCouponListViewModel : ViewModel() {
    private val couponList = MutableLiveData<PhpCouponList?>()
    private val disposables = CompositeDisposable()

    fun getCouponList(): LiveData<PhpCouponList?> = couponList

    fun fetchStoreCoupons() = load(CouponManager.getStoreCouponItems(NyConfigV2.getShopId()))

    fun fetchMyCoupons() = load(CouponManager.getMyStoreCouponItems(NyConfigV2.getShopId()))

    private fun load(call: Single<PhpCouponList>) {
        disposables.add(call.subscribe({ couponList.postValue(it) }, { couponList.postValue(PhpCouponList(emptyList())) }))
    }

    /** The store coupons still collectible now; their ids ("c<id>") are remembered as announced. */
    fun filterStoreCoupons(list: PhpCouponList, helper: PromotionSharePreferenceHelper): List<PhpCouponItem> {
        val now = System.currentTimeMillis()
        return list.feed.filter { now in it.start_date..it.end_date }
            .also { shown -> helper.seenPromotionIds = helper.seenPromotionIds + shown.map { "c${it.id}" } }
    }

    /** One row per coupon; the member's list ends with a "show more" row leading to the coupon list tab. */
    fun toCouponWrappers(list: List<PhpCouponItem>, type: Int): ArrayList<ICouponWrapper> {
        val rows = ArrayList<ICouponWrapper>(list.map { ICouponWrapper.Coupon(it) })
        if (type == 1) rows.add(ICouponWrapper.ShowMore)
        return rows
    }

    override fun onCleared() = disposables.clear()

    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = StoreCouponListViewModel() as T
    }
}
