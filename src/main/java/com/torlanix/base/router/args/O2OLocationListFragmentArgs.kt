package com.torlanix.base.router.args

import androidx.core.os.bundleOf
import com.torlanix.core.global.config.NyConfigV2

/**
 * The arguments of the shop's store (location) list: the kind of list the shop's config names
 * ([NyConfigV2.getLocationListType], as a coupon used in store opens it) and the shop whose stores are listed.
 */
class O2OLocationListFragmentArgs(val locationListType: Int, val shopId: Int = NyConfigV2.getShopId()) {
    fun toBundle() = bundleOf("locationListType" to locationListType, "shopId" to shopId)

    companion object {
        /** The list of [shopId]'s stores, of the kind the shop's config names (the product page's store row). */
        @JvmStatic
        fun from(shopId: Int) = O2OLocationListFragmentArgs(NyConfigV2.getLocationListType(), shopId)
    }
}
