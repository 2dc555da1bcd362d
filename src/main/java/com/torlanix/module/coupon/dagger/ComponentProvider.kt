/*
 * Builds the coupon screens' dependencies by hand. A screen takes a builder from
 * ComponentProvider, sets its inputs with chained setters, calls build (which returns the same
 * builder), then calls inject, which assigns the screen's fields. Setters must come before inject,
 * and an input that inject requires but was never set throws IllegalArgumentException from
 * requireNotNull. The shared component object makes a new builder on every call, so no input
 * carries over between screens.
 */
package com.torlanix.module.coupon.dagger

import android.content.Context
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.module.coupon.ui.point.CouponPointExchangeListActivity
import com.torlanix.module.coupon.ui.store.StoreCouponListFragment
import com.torlanix.module.coupon.ui.store.StoreCouponListViewModel
import com.torlanix.module.coupon.ui.point.CouponPointExchangeListAdapter
import com.torlanix.module.coupon.ui.point.CouponPointExchangeListPresenter
import com.torlanix.module.coupon.ui.use.offline.CouponOfflineUseActivity
import com.torlanix.module.coupon.ui.use.offline.CouponOfflineUseVMFactory
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseActivityInfo
import com.torlanix.module.coupon.ui.use.offline.wrapper.CouponOfflineUseDisplayData
import com.torlanix.wallet.WalletLauncherActivityStore
import com.torlanix.module.coupon.service.CouponManager
import com.torlanix.module.coupon.ui.product.CouponProductAdapter
import com.torlanix.module.coupon.ui.product.CouponProductContract
import com.torlanix.module.coupon.ui.product.CouponProductFragment
import com.torlanix.module.coupon.ui.product.CouponProductPresenter

/** The coupon module's injectors (written by hand in place of Dagger's generated ones). */
interface CouponComponent {
    fun couponOfflineUseComponentBuilder(): CouponOfflineUseComponentBuilder
    fun storeCouponListComponentFactory(): StoreCouponListComponentFactory
    fun couponProductComponentBuilder(): CouponProductComponentBuilder
}

/** Injects the coupon product screen with its presenter (for the coupon, member's copy and entry), list adapter and coupon manager. */
class CouponProductComponentBuilder {
    private var disposables: CompositeDisposableHelper? = null
    /**
     * couponId, slaveId and from keep these defaults (0, 0 and empty) when not set; only the
     * disposables are required.
     */
    private var couponId = 0L
    private var slaveId = 0L
    private var from = ""

    fun compositeDisposableHelper(helper: CompositeDisposableHelper) = apply { disposables = helper }
    /**
     * Each setter returns this builder, so calls can be chained in any order before inject.
     */
    fun couponId(couponId: Long) = apply { this.couponId = couponId }
    fun slaveId(slaveId: Long) = apply { this.slaveId = slaveId }
    fun from(from: String) = apply { this.from = from }
    /**
     * These three take a value and ignore it; nothing passed to them reaches inject.
     */
    fun isForceForUseCoupon(@Suppress("UNUSED_PARAMETER") isForce: Boolean) = this
    fun view(@Suppress("UNUSED_PARAMETER") view: CouponProductContract.View) = this
    fun fragment(@Suppress("UNUSED_PARAMETER") fragment: CouponProductFragment) = this
    fun build() = this

    fun inject(fragment: CouponProductFragment) {
        fragment.presenter = CouponProductPresenter(couponId, slaveId, from, requireNotNull(disposables))
        // The fragment itself fills both remaining adapter arguments.
        fragment.adapter = CouponProductAdapter(from, fragment, fragment)
        // This is the CouponManager object itself, so every screen shares its API client.
        fragment.couponManager = CouponManager
    }
}

/** Injects the store coupon list with its view model factory. */
class StoreCouponListComponentFactory {
    /**
     * Has no inputs; create only returns this factory.
     */
    fun create() = this
    fun inject(fragment: StoreCouponListFragment) {
        // Each inject creates a new factory.
        fragment.viewModelFactory = StoreCouponListViewModel.Factory()
    }
}

/** Injects the offline-use screen with a view model factory for its coupon. */
class CouponOfflineUseComponentBuilder {
    private var activityInfo: CouponOfflineUseActivityInfo? = null
    private var displayData: CouponOfflineUseDisplayData? = null

    fun activityInfo(info: CouponOfflineUseActivityInfo) = apply { activityInfo = info }
    fun displayData(data: CouponOfflineUseDisplayData) = apply { displayData = data }
    fun build() = this

    fun inject(activity: CouponOfflineUseActivity) {
        // The view model factory gets both inputs exactly as set; neither has a default.
        activity.viewModelFactory = CouponOfflineUseVMFactory(requireNotNull(activityInfo), requireNotNull(displayData))
    }
}

/** Injects the point-exchange screen with its presenter, list adapter and wallet launcher. */
class CouponPointExchangeListComponentBuilder {
    private var context: Context? = null
    private var disposables: CompositeDisposableHelper? = null

    fun context(context: Context) = apply { this.context = context }
    fun compositeDisposableHelper(helper: CompositeDisposableHelper) = apply { disposables = helper }
    fun build() = this

    fun inject(activity: CouponPointExchangeListActivity) {
        // The presenter and adapter get the same context, and the wallet launcher is bound to this
        // activity.
        activity.presenter = CouponPointExchangeListPresenter(requireNotNull(context), requireNotNull(disposables))
        activity.adapter = CouponPointExchangeListAdapter(requireNotNull(context))
        activity.walletLauncherStore = WalletLauncherActivityStore(activity)
    }
}

class ComponentProvider {
    companion object {
        /**
         * Created once when the companion is initialized and shared by every getComponent caller.
         */
        private val component = object : CouponComponent {
            override fun couponOfflineUseComponentBuilder() = CouponOfflineUseComponentBuilder()
            override fun storeCouponListComponentFactory() = StoreCouponListComponentFactory()
            override fun couponProductComponentBuilder() = CouponProductComponentBuilder()
        }

        @JvmStatic
        fun getComponent(): CouponComponent = component

        /**
         * Not part of CouponComponent, and each call returns a new builder.
         */
        fun createComponentBuilder() = CouponPointExchangeListComponentBuilder()
    }
}
