/*
 * Carries the SKU id and city id for a store stock query result screen. toBundle writes them under
 * "skuId" and "cityId", and fromBundle reads both back as required values. Being a data class, it
 * also gets equals, hashCode and toString over both properties.
 */
package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs
import com.torlanix.nineyirouter.routeargs.getRouteArg
import com.torlanix.nineyirouter.routeargs.putRouteArg

data class StoreStockQueryResultFragmentArg(
    val skuId: Long,
    val cityId: Int,
) : RouteDeclareArgs {
    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): StoreStockQueryResultFragmentArg = StoreStockQueryResultFragmentArg(
            skuId = bundle.getRouteArg(Long::class.java, "skuId"),
            cityId = bundle.getRouteArg(Int::class.java, "cityId"),
        )
    }

    fun toBundle(): Bundle {
        val result = Bundle()
        Long::class.java.putRouteArg(result, this.skuId, "skuId")
        Int::class.java.putRouteArg(result, this.cityId, "cityId")
        return result
    }
}
