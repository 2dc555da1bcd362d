package com.torlanix.thirdpartyrecommend

import com.torlanix.analytics.AnalyticsManager
import com.torlanix.core.model.thirdpartyrecommend.RecommendProductTrackingInfo
import com.torlanix.productcard.data.ProductCardSalePageInfo

/** Reports clicks on recommended products to the tracking services. */
class ThirdPartyRecommendTrackingTool {
    fun track(info: ProductCardSalePageInfo, trackingInfo: RecommendProductTrackingInfo) = trackClick(info, trackingInfo)

    fun trackClick(info: ProductCardSalePageInfo, trackingInfo: RecommendProductTrackingInfo) {
        AnalyticsManager.getInstance().trackRecommendClick(
            trackingInfo,
            info.salePageId.toString(),
            info.title,
            null,
            info.imageInfo.productImages.firstOrNull()?.imageUrl,
            // The card's price is display text ("NT$1,280"); only its number is reported.
            info.priceInfo.price.filter { it.isDigit() || it == '.' }.toDoubleOrNull(),
        )
    }
}
