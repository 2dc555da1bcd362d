package com.torlanix.core.model.shoppingcart

/** Payment apps the shop hands payments to; their app details come from the shop's settings. */
enum class EnumThirdPartyAppInfo {
    JKOPay,
}

/** A payment app's Android package. */
class ThirdPartyAppInfo(val packageName: String? = null)
