/*
 * Packs the product page's arguments into a Bundle, reads them back, and builds routes to
 * ProductPageActivity by its class name. Both toProductPage forms and ProductPageEntryUtils end in
 * the fullest toProductPage, which puts a toBundle result into the route's args. fromBundle
 * reverses it and fills defaults for absent keys.
 */
package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.RouteDeclareArgs
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/**
 * Arguments of com.torlanix.product.ProductPageActivity, under the keys the sale-page URLs put
 * (NyRouter.SALE_PAGE_ID, com.torlanix.extra.salePageCode). A page opened by its code without a
 * kind is a hidden page; any other page without a kind is a normal one.
 */
data class ProductPageActivityArgs(
    val salePageId: Int,
    val salePageCode: String? = null,
    val salePageKind: String? = null,
    val isShoppingCart: Boolean = false,
    val selectedSkuId: Int? = null,
    val browseCode: String? = null,
    val entrySource: String? = null,
    val searchSource: String? = null,
) : RouteDeclareArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putInt(NyRouter.SALE_PAGE_ID, salePageId)
        putString(SALE_PAGE_CODE, salePageCode)
        putString(SALE_PAGE_KIND, salePageKind)
        putBoolean(IS_SHOPPING_CART, isShoppingCart)
        // This is written only when set, so fromBundle can tell an absent SKU (null) from SKU 0 by
        // checking containsKey.
        selectedSkuId?.let { putInt(SELECTED_SKU_ID, it) }
        putString(BROWSE_CODE, browseCode)
        putString(ENTRY_SOURCE, entrySource)
        putString(SEARCH_SOURCE, searchSource)
    }

    companion object {
        private const val SALE_PAGE_CODE = "com.torlanix.extra.salePageCode"
        private const val SALE_PAGE_KIND = "com.torlanix.extra.salePageKind"
        private const val IS_SHOPPING_CART = "com.torlanix.extra.isShoppingCart"
        private const val SELECTED_SKU_ID = "com.torlanix.extra.selectedSkuId"
        private const val BROWSE_CODE = "com.torlanix.extra.browseCode"
        private const val ENTRY_SOURCE = "com.torlanix.extra.entrySource"
        private const val SEARCH_SOURCE = "com.torlanix.extra.searchSource"

        @JvmStatic
        fun fromBundle(args: Bundle): ProductPageActivityArgs {
            // The code is read first because the kind's default depends on it: with code "A1" and
            // no kind the page is "Hidden", and with neither it is "Normal".
            val code = args.getString(SALE_PAGE_CODE)
            // A missing sale page id reads as 0 and a missing cart flag as false, while the other
            // missing strings stay null.
            return ProductPageActivityArgs(
                salePageId = args.getInt(NyRouter.SALE_PAGE_ID, 0),
                salePageCode = code,
                salePageKind = args.getString(SALE_PAGE_KIND) ?: if (code != null) "Hidden" else "Normal",
                isShoppingCart = args.getBoolean(IS_SHOPPING_CART, false),
                selectedSkuId = if (args.containsKey(SELECTED_SKU_ID)) args.getInt(SELECTED_SKU_ID) else null,
                browseCode = args.getString(BROWSE_CODE),
                entrySource = args.getString(ENTRY_SOURCE),
                searchSource = args.getString(SEARCH_SOURCE),
            )
        }
    }
}

/** The product page of [salePageId]; the fullest form, which the other call forms use. */
fun NyRouteDestinations.toProductPage(
    salePageId: Int,
    salePageKind: String? = null,
    isShoppingCart: Boolean = false,
    selectedSkuId: Int? = null,
    entrySource: String? = null,
    searchSource: String? = null,
): RouteMeta = NyRouter.buildByName("com.torlanix.product.ProductPageActivity").apply {
    // The code and browse code are passed as null, so routes built here carry neither of them.
    // With no kind given, fromBundle then reads the page as "Normal".
    args.putAll(
        ProductPageActivityArgs(salePageId, null, salePageKind, isShoppingCart, selectedSkuId, null, entrySource, searchSource).toBundle(),
    )
}

/**
 * This shortcut leaves the kind null, so the page reads back as "Normal".
 */
fun NyRouteDestinations.toProductPage(salePageId: Int, isShoppingCart: Boolean): RouteMeta =
    toProductPage(salePageId, null, isShoppingCart)

/** The same routes for callers that name the destinations object as a parameter. */
object ProductPageEntryUtils {
    // This is a plain product page, with every optional argument left at its default.
    @JvmStatic
    fun toProductPage(destinations: NyRouteDestinations, salePageId: Int): RouteMeta = destinations.toProductPage(salePageId)

    @JvmStatic
    fun createProductPageArgs(destinations: NyRouteDestinations, salePageId: Int, isShoppingCart: Boolean): RouteMeta =
        destinations.toProductPage(salePageId, isShoppingCart)
}
