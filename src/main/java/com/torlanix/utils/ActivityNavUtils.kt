package com.torlanix.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.torlanix.base.router.args.WebActivityUtils
import com.torlanix.base.router.args.createRouteMeta
import com.torlanix.base.utils.UrlChecker
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.nineyirouter.NyRouter

/** Opens links and pages. */
object ActivityNavUtils {
    /** The system's settings page of this app. */
    @JvmStatic
    fun navigateToAppSettings(activity: android.app.Activity) {
        activity.startActivity(android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", activity.packageName, null)))
    }

    private const val WEB_FRAGMENT = "com.torlanix.web.WebViewWithControlsFragment"

    /**
     * Shop and app-scheme links that name a screen open it through the router; other
     * http(s) links open in the in-app web view; any other scheme (tel:, mailto:, another app)
     * goes to the system. An app-scheme link with no route is only logged, since sending it back
     * to the launcher would loop through the main screen.
     */
    @JvmStatic
    fun navigateToUrl(context: Context?, url: String?) {
        if (context == null || url.isNullOrEmpty()) return
        val route = if (UrlChecker.isShopUrl(url) || UrlChecker.isAppScheme(url)) NyRouter.resolve(context, url) else null
        if (route != null) {
            route.navigate(context)
            return
        }
        val scheme = Uri.parse(url).scheme
        if (scheme.equals("http", true) || scheme.equals("https", true)) {
            openWebView(context, url)
            return
        }
        if (UrlChecker.isAppScheme(url)) {
            Log.w("ActivityNavUtils", "no route for $url")
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("ActivityNavUtils", "nothing opens $url", e)
        }
    }

    /** Like [navigateToUrl]; a path without host ("/v2/...") is on the shop's web host. */
    @JvmStatic
    fun openUri(context: Context?, uri: String?) {
        if (uri.isNullOrEmpty()) return
        navigateToUrl(context, if (uri.startsWith("/")) "https://" + NyConfigV2.getWebHost() + uri else uri)
    }

    /** The album pager at picture [position]; its page comes back to [fragment] under [requestCode]. */
    @JvmStatic
    fun openAlbumPage(fragment: androidx.fragment.app.Fragment, requestCode: Int, imgUrls: ArrayList<String>, position: Int, title: String?) {
        val album = com.torlanix.module.infomodule.ui.album.InfoModuleAlbumActivity.Companion
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(
            android.content.Intent(fragment.requireContext(), com.torlanix.module.infomodule.ui.album.InfoModuleAlbumActivity::class.java)
                .putStringArrayListExtra(album.EXTRA_URLS, imgUrls).putExtra(album.EXTRA_PAGE, position).putExtra(album.EXTRA_TITLE, title),
            requestCode,
        )
    }

    @JvmStatic
    fun openWebView(context: Context?, url: String?) {
        val args = Bundle().apply { putString("com.torlanix.extra.url", url) }
        WebActivityUtils.createRouteMeta(WEB_FRAGMENT, args).navigate(context)
    }

    /** The family brand's pages open in the same in-app web view. */
    @JvmStatic
    fun openFamilyWebView(context: Context?, url: String?) = openWebView(context, url)

    /** A web page (such as a sale page's order list) opens in the in-app web view. */
    @JvmStatic
    fun openWebPage(context: Context?, url: String?) = openWebView(context, url)

    /** The shop's member level description page. */
    @JvmStatic
    fun memberLevelDescriptionRoute(): com.torlanix.nineyirouter.RouteMeta = WebActivityUtils.createRouteMeta(
        com.torlanix.routeargs.argsgen.MemberLevelWebFragmentEntryObj.key,
        com.torlanix.base.router.args.MemberLevelWebFragmentArgs(null).toBundle(),
    )

    @JvmStatic
    fun closeActivity(activity: android.app.Activity?) {
        activity?.finish()
    }

    /** The barcode page of a location reward gift, shown at the store to take the gift. */
    @JvmStatic
    fun openLocationWizardRewardPoint(
        activity: android.app.Activity?, giftId: Int, name: String?, imageUrl: String?,
        barCode: String?, barCodeType: String?, activityId: Int,
    ) {
        val args = Bundle().apply {
            putInt("reward.location.activity.gift.id", giftId)
            putString("reward.location.activity.name", name)
            putString("reward.location.activity.imgurl", imageUrl)
            putString("reward.location.barcode", barCode)
            putString("reward.location.barcode.type", barCodeType)
            putInt("reward.location.activity.id", activityId)
        }
        com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations.run {
            createRouteMeta("com.torlanix.reward.locationwizard.LocationWizardRewardPointFragment", args).navigate(activity)
        }
    }

    /** Lets the member pick one of [gifts]; a gift within [memberPoint] opens its barcode page. */
    @JvmStatic
    fun openRewardGiftChooser(
        activity: android.app.Activity?, memberPoint: Int,
        gifts: List<com.torlanix.data.model.reward.RewardPointGiftList>, title: String, activityId: Int,
    ) {
        activity ?: return
        val labels = gifts.map { activity.getString(com.torlanix.R.string.reward_gift_choice, it.name, it.point.toString()) }
        androidx.appcompat.app.AlertDialog.Builder(activity)
            .setTitle(title)
            .setItems(labels.toTypedArray()) { _, which ->
                val gift = gifts[which]
                if (gift.point <= memberPoint) {
                    openLocationWizardRewardPoint(activity, gift.id, gift.name, gift.imageUrl, gift.barCode, gift.barCodeTypeDef, activityId)
                } else {
                    android.widget.Toast.makeText(activity, com.torlanix.R.string.reward_point_not_enough, android.widget.Toast.LENGTH_SHORT).show()
                }
            }
            .show()
    }

    /** A location reward activity's rules: description, periods, stores and notes. */
    @JvmStatic
    fun openRewardPointDetail(
        activity: android.app.Activity?, id: Int, name: String?, description: String?, takeDate: String,
        exchangeDate: String, stores: List<com.torlanix.data.model.reward.RewardPointStoreList>, note: String?,
    ) {
        activity ?: return
        val message = listOfNotNull(
            description,
            activity.getString(com.torlanix.R.string.reward_take_date, takeDate),
            activity.getString(com.torlanix.R.string.reward_exchange_date, exchangeDate),
            stores.mapNotNull { it.storeName }.takeIf { it.isNotEmpty() }?.joinToString(", "),
            note,
        ).joinToString("\n\n")
        androidx.appcompat.app.AlertDialog.Builder(activity).setTitle(name).setMessage(message)
            .setPositiveButton(com.torlanix.R.string.ok, null).show()
    }
    /**
     * The results of [keyword], in the search result screen; [shippingType] and [categoryId]
     * narrow them, [isSearchByPartNumber] matches part numbers instead of titles.
     */
    @JvmStatic
    fun navigateToSearchResult(context: Context?, keyword: String, isFromHotSuggest: Boolean, shippingType: String?, categoryId: String?, isSearchByPartNumber: Boolean) {
        com.torlanix.nineyirouter.NyRouter.buildByName("com.torlanix.search.result.SearchResultActivity").withInfo {
            activity {
                putExtra("com.torlanix.extra.keyword", keyword)
                putExtra("com.torlanix.extra.searchType", if (isFromHotSuggest) "HotSuggest" else "Keyword")
                putExtra("com.torlanix.extra.shippingType", shippingType)
                putExtra("com.torlanix.extra.categoryId", categoryId)
                putExtra("com.torlanix.extra.isSearchByPartNumber", isSearchByPartNumber)
            }
        }.navigate(context)
    }
    /** A store screen ([fragment] with [args]) in the store screens' host, O2OContentActivity. */
    private fun o2oRoute(fragment: String, args: Bundle): com.torlanix.nineyirouter.RouteMeta =
        NyRouter.buildByName("com.torlanix.o2oshop.O2OContentActivity").withInfo {
            activity { putExtra("targetName", fragment); putExtra("targetArguments", args) }
        }

    /** A store's detail, fetched by its id. */
    @JvmStatic
    fun toStoreDetail(storeId: Int): com.torlanix.nineyirouter.RouteMeta =
        o2oRoute("com.torlanix.o2oshop.dotNet.O2OStoreDetailFragment", Bundle().apply { putInt("com.torlanix.o2oshop.shopDetail", storeId) })

    /** A store's detail from the store data already at hand. */
    @JvmStatic
    fun toShopDetail(store: com.torlanix.data.model.newo2o.LocationListDataList): com.torlanix.nineyirouter.RouteMeta =
        o2oRoute("com.torlanix.o2oshop.dotNet.O2OStoreDetailFragment", Bundle().apply { putParcelable("o2oStore", store) })

    /** The store map with [locations]; [shopType] (a CustomMapFragment.ShopType name) says whether it came from a list or a detail. */
    @JvmStatic
    fun openCustomMap(context: Context?, locations: ArrayList<com.torlanix.data.model.newo2o.LocationListDataList>, shopType: String) {
        o2oRoute("com.torlanix.o2oshop.dotNet.CustomMapFragment", Bundle().apply {
            putString("shopType", shopType)
            putParcelableArrayList("com.torlanix.o2oshop.shopList", locations)
        }).navigate(context)
    }

    /** The system's location settings, answered to [requestCode]. */
    @JvmStatic
    fun navigateToLocationSettings(activity: android.app.Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
    }

    /** A page [url] opened from the delivery and payment info, as [navigateToUrl] opens it. */
    @JvmStatic
    fun navigateToWebView(context: Context?, url: String?, isShoppingCart: Boolean) = navigateToUrl(context, url, isShoppingCart)

    /** Rich HTML content opened from the cart's product page, in the cart's HTML viewer. */
    @JvmStatic
    fun openShoppingCartWebView(context: Context?, content: String?) {
        context ?: return
        context.startActivity(
            android.content.Intent().setClassName(context, "com.torlanix.module.shoppingcart.ui.ShoppingCartProductPlusWebActivity")
                .putExtra("com.torlanix.product.productplus.webviewContent", content),
        )
    }

    /** Full-screen pictures starting at [position]; the album viewer answers [requestCode] with the page it ended on. */
    @JvmStatic
    fun openImageGallery(activity: android.app.Activity, imageUrls: ArrayList<String>, position: Int, title: String?, requestCode: Int) {
        val album = com.torlanix.module.infomodule.ui.album.InfoModuleAlbumActivity.Companion
        @Suppress("DEPRECATION")
        activity.startActivityForResult(
            android.content.Intent(activity, com.torlanix.module.infomodule.ui.album.InfoModuleAlbumActivity::class.java)
                .putStringArrayListExtra(album.EXTRA_URLS, imageUrls).putExtra(album.EXTRA_PAGE, position).putExtra(album.EXTRA_TITLE, title),
            requestCode,
        )
    }

    @JvmStatic
    fun openImagePager(activity: android.app.Activity, imageUrls: ArrayList<String>, position: Int, title: String?, requestCode: Int) =
        openImageGallery(activity, imageUrls, position, title, requestCode)

    /** A link opened from the cart's product page goes the same way as any other. */
    @JvmStatic
    fun navigateToUrl(context: Context?, url: String?, isShoppingCart: Boolean) = navigateToUrl(context, url)

    /** A video URL opens in the app that plays it (YouTube or the browser). */
    @JvmStatic
    fun openYoutube(context: Context?, videoUrl: String?) = openUri(context, videoUrl)

    /** The device calendar with an event for the sale page's start ([intentType] ACTION_EDIT or ACTION_INSERT). */
    @JvmStatic
    fun openCalendarIntent(context: Context, intentType: String, salePage: com.torlanix.data.model.salepagev2info.SalePageWrapper?, dateTimeInMillis: String, link: String) {
        val start = dateTimeInMillis.toLongOrNull() ?: 0L
        context.startActivity(
            android.content.Intent(intentType).setData(android.provider.CalendarContract.Events.CONTENT_URI)
                .putExtra(android.provider.CalendarContract.Events.TITLE, salePage?.title)
                .putExtra(android.provider.CalendarContract.Events.DESCRIPTION, link)
                .putExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
                .putExtra(android.provider.CalendarContract.EXTRA_EVENT_END_TIME, start),
        )
    }

    /** Opens the promotion-engine page of [promotionId] (PromoteActivity). */
    @JvmStatic
    fun openPromotionEnginePage(context: Context?, promotionId: Int, @Suppress("UNUSED_PARAMETER") isFromNotify: Boolean) {
        com.torlanix.nineyirouter.NyRouter.build(com.torlanix.R.string.routingPromoteActivity)
            .apply { args.putInt("com.torlanix.extra.promotionId", promotionId) }.navigate(context)
    }

    /** Opens the classic promotion's detail page of [promotionId]. */
    @JvmStatic
    fun openPromotionDetailPage(context: Context?, promotionId: Int, @Suppress("UNUSED_PARAMETER") isFromNotify: Boolean) {
        context ?: return
        val extras = com.torlanix.base.utils.navigator.argument.provider.PromotionDetailInfoArgumentProvider.BundleBuilder().setPromotionId(promotionId).build()
        context.startActivity(Intent(context, com.torlanix.module.promotion.ui.v3.detailpage.PromotionDetailInfoActivity::class.java).putExtras(extras))
    }

    /** The home screen, on top of the task's screens. */
    @JvmStatic
    fun navigateToMain(context: Context?) {
        context ?: return
        context.startActivity(Intent().setClassName(context, "com.torlanix.MainActivity").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    /** A promotion's page (the promotion screen shows every kind by its id); [isShoppingCart] when opened from the cart. */
    @JvmStatic
    fun openPromotionEngineDetail(context: Context?, promotionId: Int, isShoppingCart: Boolean) =
        openPromotionScreen(context, promotionId, isShoppingCart, false)

    /** A classic promotion's page (the legacy detail in the promotion screen); [isShoppingCart] when opened from the cart. */
    @JvmStatic
    fun openPromoteDiscountDetail(context: Context?, promotionId: Int, isShoppingCart: Boolean) =
        openPromotionScreen(context, promotionId, isShoppingCart, true)

    private fun openPromotionScreen(context: Context?, promotionId: Int, isShoppingCart: Boolean, isLegacy: Boolean) {
        com.torlanix.nineyirouter.NyRouter.build(com.torlanix.R.string.routingPromoteActivity).apply {
            args.putAll(com.torlanix.base.utils.navigator.argument.provider.PromotionPageArgumentProvider.BundleBuilder()
                .setPromotionId(promotionId).setIsShoppingCart(isShoppingCart).setIsLegacyPromotion(isLegacy).build())
        }.navigate(context)
    }

    @JvmStatic
    fun openPromotionDetail(context: Context?, promotionId: Int) = openPromotionDetailPage(context, promotionId, false)

    /** Leaves the native cart. */
    @JvmStatic
    fun closeShoppingCart(activity: android.app.Activity) = activity.finish()
}
