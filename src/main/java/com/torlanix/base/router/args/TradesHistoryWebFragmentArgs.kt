/*
 * Holds the URL a trades-history web screen loads, kept in a Bundle under "tradesHistoryUrl". When
 * the Bundle has no string under that key, fromBundle falls back to the URL TorlaNixWSConfig
 * builds for the Consumption tab key with a null second argument.
 */
package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

data class TradesHistoryWebFragmentArgs(
    val tradesHistoryUrl: String,
) : RouteDeclareArgs {
    companion object {

        @JvmStatic
        fun fromBundle(args: Bundle): TradesHistoryWebFragmentArgs = TradesHistoryWebFragmentArgs(
            tradesHistoryUrl =
            args.getString("tradesHistoryUrl")
                ?: TorlaNixWSConfig.getTradesHistoryUrl(TradesHistoryMainTab.Consumption.getTabKey(), null),
        )
    }

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("tradesHistoryUrl", this.tradesHistoryUrl)
        return result
    }
}
