/*
 * Sealed set of screen events: two toast kinds, navigation to a SKU's stock result for a city, and
 * a district sheet toggle.
 */
package com.torlanix.storestock.data

sealed class ScreenEventState {
    data class ShowLowLvSkuNotSelectedToast(val skuTitle: String) : ScreenEventState()
    data class ShowToast(val resId: Int) : ScreenEventState()
    data class NavToStoreStockResult(val skuId: Long, val cityId: Int) : ScreenEventState()
    data class ShowDistrictBottomSheet(val shouldShow: Boolean) : ScreenEventState()
}
