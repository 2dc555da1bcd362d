package com.torlanix.product.firstscreen.model

import android.content.Context
import com.torlanix.data.model.salepagev2info.SalePageWrapper

/**
 * One activity (promotion) that applies to the sale page, as a first-screen row. A gift activity
 * shows its gift's picture, or "sold out" when no gifts are left.
 */
data class ProductApplicableActivityDetailModel(
    val title: String,
    val tagText: String = "",
    val promotionId: Int = 0,
    val activityType: ActivityType = ActivityType.Promotion,
    val giftStock: Int = 0,
    val giftImageUrl: String = "",
) {
    enum class ActivityType { Promotion, Gift }

    fun hasGiftImage(): Boolean = giftImageUrl.isNotEmpty()
}

/** The applicable activities of a sale page: its promotions the member can take part in. */
class ApplicableActivityParser {
    fun parse(salePage: SalePageWrapper, context: Context, memberCollectionIds: List<String>): ArrayList<ProductApplicableActivityDetailModel> =
        ArrayList()
}
