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
        "/salepagebundle/${args.salePageId}?code=${args.hiddenCode}&action=${args.action}&skuId=${args.skuId}&source=${args.source.orEmpty()}"
    return WebActivityUtils.createRouteMeta("com.torlanix.web.WebViewWithControlsFragment", bundleOf("com.torlanix.extra.url" to url))
}

/** A pay type's or the installment banks' explanation page. */
fun NyRouteDestinations.toPaymentInfo(args: com.torlanix.base.router.args.PaymentInfoArg): RouteMeta =
    WebActivityUtils.createRouteMeta("com.torlanix.product.deliverypayment.PaymentInfoFragment", args.toBundle())

/** A delivery way's fee rule page. */
fun NyRouteDestinations.toShippingFeeRule(args: com.torlanix.base.router.args.ShippingFeeRuleArg): RouteMeta =
    WebActivityUtils.createRouteMeta("com.torlanix.product.deliverypayment.ShippingFeeRuleFragment", args.toBundle())
