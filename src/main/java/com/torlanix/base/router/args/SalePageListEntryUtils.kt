@file:JvmName("SalePageListEntryUtils")

package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.base.utils.CategoryType
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

/** The route key of the sale page list: its fragment class. */
fun salePageListDestination(): String = "com.torlanix.category.SalePageListFragment"

/** The sale page list arguments of the shop category [categoryId]. */
fun salePageListArgs(categoryId: Int): Bundle =
    SalePageListFragmentArgs(categoryId = categoryId, categoryType = CategoryType.Shop).toBundle()

/** The route of the content screen [key] with [args] (see toContentRedirectRoute). */
fun NyRouteDestinations.toContentRedirect(key: String, args: Bundle): RouteMeta = toContentRedirectRoute(key, args)
