package com.torlanix.core.model.shoppingcart

/** Payment apps the shop hands payments to; their app details come from the shop's settings. */
enum class EnumThirdPartyAppInfo {
    JKOPay,
}

/** A payment app's Android package, and the lowest app version code that can take payments. */
class ThirdPartyAppInfo(val packageName: String? = null, val minSupportVersion: Int = 0)
