package com.torlanix.base.router.args

import androidx.core.os.bundleOf

/** The arguments of the shop's store (location) list: the shop whose stores are listed. */
class O2OLocationListFragmentArgs(val shopId: Int) {
    fun toBundle() = bundleOf("shopId" to shopId)

    companion object {
        @JvmStatic
        fun from(shopId: Int) = O2OLocationListFragmentArgs(shopId)
    }
}
