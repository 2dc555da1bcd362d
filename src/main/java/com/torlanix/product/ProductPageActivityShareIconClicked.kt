/*
 * Shares the product page through a dynamic link, as a suspending extension on
 * ProductPageActivity. The link comes from the supplied shareable and is wrapped with analytics
 * info (app sharing source, cpc medium, sale page id) and a social meta tag. The result is shared
 * through a NyShare built with the shareable's title. Errors surface only when showError is true,
 * and the progress bar is hidden on every path.
 */
package com.torlanix.product

import android.view.View
import com.torlanix.base.cpdl.AnalyticsInfo
import com.torlanix.base.cpdl.DynamicLinkParameters
import com.torlanix.base.cpdl.DynamicLinkUtils
import com.torlanix.base.cpdl.SocialMetaTag
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.module.base.R
import com.torlanix.share.NyShare
import com.torlanix.share.ShareableV2

/**
 * Handle share event when share icon clicked.
 */
suspend fun ProductPageActivity.shareIconClickedAsync(
    showError: Boolean,
    shareable: ShareableV2.ProductPageShareable
) {
    try {
        // This is inside the try, so a failure in createLink is handled and reported like any
        // other error.
        val shareLink = shareable.createLink()
        val analyticsInfo = AnalyticsInfo(
            resources.getString(R.string.fa_utm_app_sharing),
            resources.getString(R.string.fa_utm_cpc),
            resources.getString(R.string.fa_sale_page) + "[-" + salePageId + "]",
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

        NyShare.Builder()
            .setTitle(shareable.getTitle())
            .setUrl(dynamicLink)
            .build()
            .share(this@shareIconClickedAsync)
    } catch (e: Throwable) {
        if (showError) {
            ApiErrorHandler.handle(e)
        }
    } finally {
        // This flow hides the progress bar instead of dismissing a dialog as the other share flows
        // do.
        progressBarView.visibility = View.GONE
    }
}
