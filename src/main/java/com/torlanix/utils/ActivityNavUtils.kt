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
    private const val WEB_FRAGMENT = "com.torlanix.web.WebViewWithControlsFragment"

    /**
     * Shop and app-scheme links that name a screen open it through the router (J15); other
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

    @JvmStatic
    fun openWebView(context: Context?, url: String?) {
        val args = Bundle().apply { putString("com.torlanix.extra.url", url) }
        WebActivityUtils.createRouteMeta(WEB_FRAGMENT, args).navigate(context)
    }

    /** The family brand's pages open in the same in-app web view. */
    @JvmStatic
    fun openFamilyWebView(context: Context?, url: String?) = openWebView(context, url)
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
}
