package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/** The purchase-total web page; without a "url" argument it is the shop's purchase-total page. */
data class AccumulativeConsumptionWebFragmentArgs(val url: String = TorlaNixWSConfig.getPurchaseTotalUrl()) : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply { putString("url", url) }

    companion object {
        @JvmStatic
        fun fromBundle(args: Bundle): AccumulativeConsumptionWebFragmentArgs =
            AccumulativeConsumptionWebFragmentArgs(args.getString("url") ?: TorlaNixWSConfig.getPurchaseTotalUrl())
    }
}
