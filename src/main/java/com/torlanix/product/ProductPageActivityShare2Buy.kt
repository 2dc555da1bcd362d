/*
 * Shares the sale page through a dynamic link, as a suspending extension on ProductPageActivity.
 * The link is a SalePageShareFb share link keyed by the numeric salePageId. It carries analytics
 * info built from string resources and a social meta tag made from the main image and the page
 * title. The finished link is handed to ShareUtils. Errors are reported only when showError is
 * true, and the loading dialog is always dismissed.
 */
package com.torlanix.product

import com.torlanix.base.cpdl.AnalyticsInfo
import com.torlanix.base.cpdl.DynamicLinkParameters
import com.torlanix.base.cpdl.DynamicLinkUtils
import com.torlanix.base.cpdl.SocialMetaTag
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.module.base.R
import com.torlanix.share.ShareLinkType
import com.torlanix.share.ShareLinkV2
import com.torlanix.utils.ShareUtils

/**
 * Builds a dynamic link for the sale page and shares it.
 */
suspend fun ProductPageActivity.share2BuyOnClick(showError: Boolean) {
    try {
        val shareLinkV2 = ShareLinkV2()
        val linkType = ShareLinkType.SalePageShareFb
        val shareLink = shareLinkV2.createShareLink(linkType, salePageId.toString())

        val analyticsInfo = AnalyticsInfo(
            getString(R.string.fa_utm_app_sharing),
            getString(R.string.fa_utm_fb_sharing),
            getString(R.string.fa_sale_page) + "[-" + salePageId + "]",
            null,
            null
        )

        val socialMetaTag = SocialMetaTag(
            null,
            mainImageUrl,
            salePageWrapper?.title
        )

        val dynamicLinkParameters = DynamicLinkParameters(
            shareLink,
            analyticsInfo,
            socialMetaTag
        )

        val dynamicLink = DynamicLinkUtils.createDynamicLink(dynamicLinkParameters)

        ShareUtils.shareLink(this@share2BuyOnClick, dynamicLink)
    } catch (e: Throwable) {
        if (showError) {
            ApiErrorHandler.handle(e)
        }
    } finally {
        // This runs after both success and failure, so the dialog shown before the call is closed
        // either way.
        loadingDialog.dismiss()
    }
}
