/*
 * Builds a dynamic link for the current sale page and opens a calendar edit intent that carries
 * it, as a suspending extension on ProductPageActivity. The sale page kind picks the link value.
 * The share link and a social meta tag, made from the main image and the page title, feed
 * DynamicLinkUtils. The resulting link goes to startCalendarIntent. Failures are reported only
 * when showError is true, and the loading dialog is dismissed on every path.
 */
package com.torlanix.product

import com.torlanix.base.cpdl.DynamicLinkParameters
import com.torlanix.base.cpdl.DynamicLinkUtils
import com.torlanix.base.cpdl.SocialMetaTag
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.core.model.salepagev2info.SalePageKindDef
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.share.ShareLinkType
import com.torlanix.share.ShareLinkV2

/**
 * Handle create on sale calendar event.
 */
suspend fun ProductPageActivity.createOnSaleCalendarEventAsync(
    showError: Boolean,
    semSalePageInfo: SalePageWrapper,
    eventText: String
) {
    try {
        // DEFAULT (Normal) pages link by numeric id and BOOKING pages by their code; any other kind
        // yields null.
        val value = when (salePageKind) {
            SalePageKindDef.DEFAULT, SalePageKindDef.Normal -> salePageId.toString()
            SalePageKindDef.BOOKING -> salePageCode
            else -> null
        }

        // For an unsupported kind no intent is started and no error is shown, but the finally
        // block still dismisses the dialog.
        if (value != null) {
            val linkType = ShareLinkType.SalePage
            val shareLink = ShareLinkV2().createShareLink(linkType, value)

            val socialMetaTag = SocialMetaTag(
                null,
                mainImageUrl,
                salePageWrapper?.title
            )

            // No analytics info is passed here, unlike the two share flows.
            val dynamicLinkParameters = DynamicLinkParameters(
                shareLink,
                null,
                socialMetaTag
            )

            val dynamicLink = DynamicLinkUtils.createDynamicLink(dynamicLinkParameters)

            startCalendarIntent(
                "android.intent.action.EDIT",
                semSalePageInfo,
                eventText,
                dynamicLink
            )
        }
    } catch (e: Throwable) {
        if (showError) {
            ApiErrorHandler.handle(e)
        }
    } finally {
        loadingDialog.dismiss()
    }
}
