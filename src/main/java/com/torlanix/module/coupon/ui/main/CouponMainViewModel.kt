package com.torlanix.module.coupon.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torlanix.module.coupon.ui.CouponMainTabs

/** The coupon centre's shared state: the tab its pages ask it to switch to. */
class CouponMainViewModel : ViewModel() {
    private val _tab = MutableLiveData<CouponMainTabs>()
    val tab: LiveData<CouponMainTabs> = _tab

    /** Switches to the tab whose scheme is [scheme]; [title] names the page asking (unknown schemes are ignored). */
    fun switchTab(scheme: String, title: String) {
        CouponMainTabs.fromScheme(scheme)?.let { _tab.value = it }
    }
}
