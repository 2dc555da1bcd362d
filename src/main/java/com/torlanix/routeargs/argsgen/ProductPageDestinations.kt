package com.torlanix.routeargs.argsgen

import androidx.core.os.bundleOf
import com.torlanix.base.router.args.ProductSpecChartWebActivityArgs
import com.torlanix.base.router.args.SalePageBundleWebArgs
import com.torlanix.base.router.args.WebActivityUtils
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The size chart web page, in the in-app web view. */
fun NyRouteDestinations.toProductSpecChartWeb(args: ProductSpecChartWebActivityArgs): RouteMeta = args.toRoute()

/** A bundle sale page's web page (e.g. /ref/1/salepagebundle/2005?action=addToCart), in the in-app web view. */
fun NyRouteDestinations.toSalePageBundleWeb(args: SalePageBundleWebArgs): RouteMeta {
    val url = "https://${TorlaNixWSConfig.domainProvider.getAppServerHostName()}${TorlaNixWSConfig.getShopRefPath()}" +
        "/salepagebundle/${args.salePageId}?code=${args.hiddenCode}&action=${args.action}&skuId=${args.skuId}&source=${args.source}"
    return WebActivityUtils.createRouteMeta("com.torlanix.web.WebViewWithControlsFragment", bundleOf("com.torlanix.extra.url" to url))
}
