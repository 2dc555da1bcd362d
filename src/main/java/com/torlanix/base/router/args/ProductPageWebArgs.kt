package com.torlanix.base.router.args

import androidx.core.os.bundleOf
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs

/** The size chart web page of a sale page. */
data class ProductSpecChartWebActivityArgs(val url: String?, val title: String?) : RouteDeclareArgs {
    fun toRoute(): RouteMeta = WebActivityUtils.createRouteMeta("com.torlanix.web.WebViewWithControlsFragment", bundleOf("com.torlanix.extra.url" to url))
}

/** The bundle web page of a sale page ([action] e.g. "addToCart", [source] e.g. "salePage"). */
data class SalePageBundleWebArgs(val salePageId: String, val hiddenCode: String, val action: String, val skuId: String, val source: String?) : RouteDeclareArgs {
    fun toBundle() = bundleOf("salePageId" to salePageId, "hiddenCode" to hiddenCode, "action" to action, "skuId" to skuId, "source" to source)
}
