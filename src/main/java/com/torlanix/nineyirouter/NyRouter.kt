/*
 * Keeps the app's route table and URL resolvers in one object. init fills a map from each routing
 * resource's text to a stored destination, then builds two RegexUrlDeterminers: the shop's path
 * list and a stamp-point relay. build and buildByName look routes up by key or by class name,
 * falling back to a fresh unregistered meta. resolve asks the modules' atlases first, then
 * rewrites app-scheme links into shop paths for the determiners. build(Int) needs the context set
 * by init, and resolve finds nothing through its own determiners until init has filled them.
 */
package com.torlanix.nineyirouter

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.annotation.StringRes
import com.torlanix.base.router.args.O2OLocationListFragmentArgs
import com.torlanix.base.router.args.RewardPointTabFragmentArgs
import com.torlanix.base.router.args.SalePageListFragmentArgs
import com.torlanix.base.router.args.coupon.CouponMainActivityV2Arg
import com.torlanix.base.router.args.coupon.CouponMainTabEnum
import com.torlanix.base.utils.CategoryType
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.nineyirouter.airport.RouteType
import com.torlanix.nineyirouter.routeargs.argsgen.CouponProductActivityArgs
import com.torlanix.nineyirouter.service.DestinationDeterminer
import com.torlanix.nineyirouter.service.RegexUrlDeterminer
import com.torlanix.nineyirouter.utils.UrlPathHelper
import com.torlanix.routeargs.argsgen.O2OLocationListFragmentEntryObj
import com.torlanix.routeargs.argsgen.RewardPointTabFragmentEntryObj
import java.util.regex.Matcher

/**
 * The app's routes: route keys (the routing* string resources) to destinations addressed by class
 * name, so a screen not yet in the build opens once it joins; and URL resolution through the
 * determiners. [init] runs at app start.
 */
object NyRouter {
    /**
     * Keyed by the resolved text of each routing resource, so keys exist only after init has read
     * them; a repeated key replaces the earlier entry.
     */
    private val routes = mutableMapOf<String, RouteStored>()
    /**
     * resolve takes the first determiner that answers, so the shop paths are always tried before
     * the stamp-point relay.
     */
    private val determiners = mutableListOf<DestinationDeterminer<String>>()
    /**
     * Being lateinit, reading it before init throws UninitializedPropertyAccessException, which is
     * what build(Int) would do.
     */
    private lateinit var appContext: Context

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
        // Clearing first makes init repeatable: a second call rebuilds the table and determiners
        // rather than adding duplicates.
        routes.clear()
        determiners.clear()
        fun add(@StringRes key: Int, type: RouteType, name: String) {
            val stored = RouteStored(appContext.getString(key), type, name, 0, null)
            routes[stored.key] = stored
        }
        add(R.string.routingMainActivity, RouteType.ACTIVITY, "com.torlanix.MainActivity")
        add(R.string.routingLoginMainActivity, RouteType.ACTIVITY, "com.torlanix.module.login.LoginMainActivity")
        add(R.string.routingLoginMainFragment, RouteType.FRAGMENT, "com.torlanix.module.login.fragments.LoginMainFragment")
        add(R.string.routingMemberZoneActivity, RouteType.ACTIVITY, "com.torlanix.memberzone.v3.MemberZoneActivity")
        add(R.string.routingWebViewContentActivity, RouteType.ACTIVITY, "com.torlanix.web.WebViewContentActivity")
        add(R.string.routingVerifyPhoneOnlyActivity, RouteType.ACTIVITY, "com.torlanix.module.login.verify.VerifyPhoneOnlyActivity")
        add(R.string.routingProductPageActivity, RouteType.ACTIVITY, "com.torlanix.product.ProductPageActivity")
        add(R.string.routingPromoteActivity, RouteType.ACTIVITY, "com.torlanix.module.promotion.ui.v3.PromoteActivity")
        add(R.string.routingActivityDetailActivity, RouteType.ACTIVITY, "com.torlanix.activity.ActivityDetailActivity")
        add(R.string.routingSalePageListFragment, RouteType.FRAGMENT, "com.torlanix.category.SalePageListFragment")
        add(R.string.routingLoyaltyPointActivity, RouteType.ACTIVITY, "com.torlanix.memberzone.v2.loyaltypoint.MemberLoyaltyPointActivity")
        add(R.string.routingHotSaleRankingFragment, RouteType.FRAGMENT, "com.torlanix.module.hotsale.HotSaleRankingFragment")
        add(R.string.routingTradesHistoryWebFragment, RouteType.FRAGMENT, "com.torlanix.web.TradesHistoryWebFragment")
        add(R.string.routingQuestionInsertFragment, RouteType.FRAGMENT, "com.torlanix.web.QuestionInsertFragment")
        add(R.string.routingStampPointPageWebFragment, RouteType.FRAGMENT, "com.torlanix.web.StampPointPageWebFragment")
        add(R.string.routingAccumulativeConsumptionWebFragment, RouteType.FRAGMENT, "com.torlanix.memberzone.AccumulativeConsumptionWebFragment")
        add(R.string.routingCouponPointExchangeListActivity, RouteType.ACTIVITY, "com.torlanix.module.coupon.ui.point.CouponPointExchangeListActivity")
        add(R.string.routingCouponMainActivityV2, RouteType.ACTIVITY, "com.torlanix.module.coupon.ui.main.CouponMainActivityV2")
        add(R.string.routingInfoModuleDetailActivity, RouteType.ACTIVITY, "com.torlanix.module.infomodule.ui.detail.InfoModuleDetailActivity")
        add(R.string.routingSearchActivity, RouteType.ACTIVITY, "com.torlanix.search.SearchActivity")
        add(R.string.routingTagCategoryFragment, RouteType.FRAGMENT, "com.torlanix.category.tagcategory.TagCategoryFragment")
        add(R.string.routingRewardPointActivity, RouteType.ACTIVITY, "com.torlanix.reward.RewardPointActivity")
        add(R.string.routingPromoteTabFragment, RouteType.FRAGMENT, "com.torlanix.module.promotion.ui.list.PromoteTabFragment")
        add(R.string.routingShopCouponDetailActivity, RouteType.ACTIVITY, "com.torlanix.module.coupon.ui.o2ocoupon.ShopCouponDetailActivity")
        add(R.string.routingCouponProductActivity, RouteType.ACTIVITY, "com.torlanix.module.coupon.ui.product.CouponProductActivity")
        // This destination is named by the generated entry object's key instead of a class-name
        // literal.
        add(R.string.routingO2OLocationListFragment, RouteType.FRAGMENT, O2OLocationListFragmentEntryObj.key)
        determiners += RegexUrlDeterminer().apply { urlPaths += shopUrlPaths() }
        // The stamp-point relay link opens the stamp-point page while the shop has stamp points on; otherwise it stays a web page.
        determiners += RegexUrlDeterminer().apply {
            // The flag is read through a lambda, so the config can be checked when a link is
            // resolved rather than fixed at init.
            targetFilter = { NyConfigV2.isEnableStampPoint() }
            // Only the relay URL's path is used, lowercased; a relay URL without a path gives an
            // empty pattern string.
            urlPaths += UrlPathMeta(Uri.parse(TorlaNixWSConfig.getStampPointRelayUrl()).path.orEmpty().lowercase(), R.string.routingStampPointPageWebFragment)
        }
        // Started only after the table and both determiners are in place.
        NyRouterEngine.start()
    }

    /** The shop's URL paths (TorlaNixWSConfig) that open screens; the first match wins. */
    private fun shopUrlPaths(): List<UrlPathMeta> {
        // Makes an argument factory that takes the path segment after [segment] in the match and
        // puts it under [key], as an Int or, when asInt is false, as a String. A missing segment,
        // or a non-numeric one for an Int, leaves the bundle empty rather than failing: "123" puts
        // 123, "abc" puts nothing.
        fun id(key: String, segment: String, asInt: Boolean = true): (Matcher?) -> Bundle = { m ->
            Bundle().apply {
                val value = UrlPathHelper.segmentAfter(m, segment)
                if (asInt) value?.toIntOrNull()?.let { putInt(key, it) } else value?.let { putString(key, it) }
            }
        }
        // The arguments SalePageListFragmentArgs reads: the category id, type Shop and the defaults.
        val category: (Matcher?) -> Bundle = { m ->
            UrlPathHelper.segmentAfter(m, "shopsalepagecategory")?.toIntOrNull()
                ?.let { SalePageListFragmentArgs(categoryId = it, categoryType = CategoryType.Shop).toBundle() } ?: Bundle()
        }
        // The list order is the match order; both sale-page entries read the segment after
        // "salepage", the first as an Int id under SALE_PAGE_ID, the second as a String code.
        return listOf(
            UrlPathMeta(TorlaNixWSConfig.getSalePageUrlPattern(), R.string.routingProductPageActivity, id(SALE_PAGE_ID, "salepage")),
            UrlPathMeta(TorlaNixWSConfig.getSalePageCodeUrlPattern(), R.string.routingProductPageActivity, id("com.torlanix.extra.salePageCode", "salepage", false)),
            UrlPathMeta(TorlaNixWSConfig.getPromotionEngineUrlPattern(), R.string.routingPromoteActivity, id("com.torlanix.extra.promotionId", "promotionengine")),
            UrlPathMeta(TorlaNixWSConfig.getPromotionUrlPattern(), R.string.routingPromoteActivity) { m ->
                id("com.torlanix.extra.promotionId", "promotion")(m).apply { putBoolean(com.torlanix.base.utils.navigator.argument.provider.PromotionPageArgumentProvider.IS_LEGACY_PROMOTION, true) }
            },
            UrlPathMeta(TorlaNixWSConfig.getActivityUrlPattern(), R.string.routingActivityDetailActivity, id("activityId", "activity")),
            UrlPathMeta(TorlaNixWSConfig.getShopSalePageCategoryUrlPattern(), R.string.routingSalePageListFragment, category),
            UrlPathMeta(TorlaNixWSConfig.getLoyaltyPointUrlPattern(), R.string.routingLoyaltyPointActivity),
            // The reward page (RewardPointTabFragment in RewardPointActivity) of the activity id after the segment.
            UrlPathMeta(TorlaNixWSConfig.getLocationRewardPointUrlPattern(), R.string.routingRewardPointActivity) { m ->
                Bundle().apply {
                    putString("targetName", RewardPointTabFragmentEntryObj.key)
                    // A missing or non-numeric activity id becomes 0, and the second argument is
                    // always 0, so a match always yields arguments.
                    putBundle("targetArguments", RewardPointTabFragmentArgs(UrlPathHelper.segmentAfter(m, "locationrewardpoint")?.toIntOrNull() ?: 0, 0).toBundle())
                }
            },
            UrlPathMeta(TorlaNixWSConfig.getLocationListUrlPattern(), R.string.routingO2OLocationListFragment) {
                // The list type comes from the config when the link resolves, not from the URL.
                O2OLocationListFragmentArgs(NyConfigV2.getLocationListType()).toBundle()
            },
            UrlPathMeta(TorlaNixWSConfig.getCouponListUrlPattern(), R.string.routingCouponMainActivityV2),
            UrlPathMeta(TorlaNixWSConfig.getPromotionListUrlPattern(), R.string.routingPromoteTabFragment),
            // A store coupon's detail and an e-coupon's products, by the coupon id after the segment.
            UrlPathMeta(TorlaNixWSConfig.getCouponUrlPattern(), R.string.routingShopCouponDetailActivity) { m ->
                Bundle().apply { putLong("com.torlanix.coupon.couponId", UrlPathHelper.segmentAfter(m, "coupon")?.toLongOrNull() ?: 0L) }
            },
            UrlPathMeta(TorlaNixWSConfig.getEcouponUrlPattern(), R.string.routingCouponProductActivity) { m ->
                CouponProductActivityArgs(UrlPathHelper.segmentAfter(m, "ecoupon")?.toLongOrNull() ?: 0L).toBundle()
            },
            UrlPathMeta(TorlaNixWSConfig.getEcouponListUrlPattern(), R.string.routingCouponMainActivityV2),
            UrlPathMeta(TorlaNixWSConfig.getMyEcouponUrlPattern(), R.string.routingCouponMainActivityV2) {
                // Same screen as the coupon list entries, but this argument selects the
                // collected-coupons tab.
                CouponMainActivityV2Arg(CouponMainTabEnum.CollectedCouponList).toBundle()
            },
            UrlPathMeta(TorlaNixWSConfig.getHotSaleDailyUrlPattern(), R.string.routingHotSaleRankingFragment),
            UrlPathMeta(TorlaNixWSConfig.getHotSaleWeeklyUrlPattern(), R.string.routingHotSaleRankingFragment),
            UrlPathMeta(TorlaNixWSConfig.getTradesOrderListUrlPattern(), R.string.routingTradesHistoryWebFragment),
            UrlPathMeta(TorlaNixWSConfig.getQuestionListUrlPattern(), R.string.routingQuestionInsertFragment),
            // Articles, albums and videos: the type (as TargetType names it) and the id after it.
            *listOf("article" to TorlaNixWSConfig.getArticleUrlPattern(), "album" to TorlaNixWSConfig.getAlbumUrlPattern(), "video" to TorlaNixWSConfig.getVideoUrlPattern())
                .map { (segment, pattern) ->
                    UrlPathMeta(pattern, R.string.routingInfoModuleDetailActivity) { m ->
                        id("infomoduleDetailId", segment)(m).apply { putString("infomoduleType", segment.replaceFirstChar { it.uppercase() }) }
                    }
                }.toTypedArray(),
            UrlPathMeta(TorlaNixWSConfig.getShopRefPath() + "/search/{0,1}", R.string.routingSearchActivity),
        )
    }

    /**
     * The first shop path puts a sale page's numeric id under this key.
     */
    const val SALE_PAGE_ID = "com.torlanix.extra.salePageId"

    /**
     * Empty until setRouteAtlases runs; resolve reads it on every call, so atlases set later are
     * used at once.
     */
    private var atlases: List<CustomRouteAtlas> = emptyList()

    /** The modules' route atlases, handed over at app start. */
    @JvmStatic
    fun setRouteAtlases(routeAtlases: List<CustomRouteAtlas>) {
        // Replaces the list; only the latest list handed over is consulted.
        atlases = routeAtlases
    }

    /** A fresh meta of the route [key]; an UNKNOWN-type meta (which opens nothing) for a key that is not registered. */
    @JvmStatic
    fun build(key: String): RouteMeta = routes[key]?.toRouteMeta() ?: RouteMeta(key, RouteType.UNKNOWN, key)

    /**
     * Turns the resource into its string through appContext, so init must have run.
     */
    @JvmStatic
    fun build(@StringRes key: Int): RouteMeta = build(appContext.getString(key))

    /** A registered route by key, or one of [type] for a destination class [name] not in the table. */
    @JvmStatic
    fun buildByName(name: String, type: RouteType = RouteType.ACTIVITY): RouteMeta =
        routes.values.firstOrNull { it.name == name }?.toRouteMeta() ?: RouteMeta(name, type, name)

    /**
     * The screen a link opens, or null: a shop URL goes through the determiners; an app-scheme link
     * `<appScheme>://<path>?<query>` is read as the shop URL path /ref/<shopId>/<path>, with its
     * query parameters as string arguments (they win over the path's).
     */
    @JvmStatic
    fun resolve(context: Context, url: String): RouteMeta? {
        // The modules' determiners (the login module's: third-party sign-in return, login/index while logged in) see the link as it came.
        @Suppress("UNCHECKED_CAST")
        atlases.flatMap { it.getDeterminers() as List<DestinationDeterminer<String>> }.firstNotNullOfOrNull { it.resolve(url, context) }?.let { return it }
        val uri = Uri.parse(url)
        val target = if (uri.scheme.equals(NyConfigV2.getAppScheme(), true)) {
            "${TorlaNixWSConfig.getShopRefPath()}/${uri.host}${uri.path.orEmpty()}"
        } else {
            // Any other link, including one without a scheme, reaches the determiners unchanged.
            url
        }
        // No determiner matching gives null; MyTradesOrderUrlOverrider, for one, then returns
        // false and leaves the link to the web view.
        val route = determiners.firstNotNullOfOrNull { it.resolve(target, context) } ?: return null
        // Reference check: target is a new string only on the app-scheme branch, so only rewritten
        // links copy their query parameters.
        if (target !== url) {
            // Each query parameter is put as a String over any same-named argument from the path,
            // so ?activityId=7 replaces an Int 7 with "7"; a repeated name keeps only its first
            // value.
            route.args.putAll(Bundle().apply { uri.queryParameterNames.forEach { putString(it, uri.getQueryParameter(it)) } })
        }
        return route
    }
}
