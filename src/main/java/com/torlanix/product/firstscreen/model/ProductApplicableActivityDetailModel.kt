package com.torlanix.product.firstscreen.model

import android.content.Context
import com.torlanix.R
import com.torlanix.data.model.promotion.TargetMemberType
import com.torlanix.data.model.promotion.discount.PromotionDisplaySetting
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.membercollection.MemberCollectionMatcher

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

/**
 * The applicable activities of a sale page: its promotions the member can take part in. A member
 * collection's promotion shown to members only counts when the member is in that collection.
 */
class ApplicableActivityParser {
    fun parse(salePage: SalePageWrapper, context: Context, memberCollectionIds: List<String>): ArrayList<ProductApplicableActivityDetailModel> =
        salePage.promotions.filter { promotion ->
            val collectionId = promotion.promotionEngineMemberCollectionId
            promotion.promotionEngineTargetMemberType != TargetMemberType.MemberCollection || collectionId == null ||
                promotion.displaySetting != PromotionDisplaySetting.Member ||
                MemberCollectionMatcher.isMatched(memberCollectionIds, listOf(collectionId))
        }.mapTo(ArrayList()) {
            ProductApplicableActivityDetailModel(it.name, context.getString(R.string.product_applicable_activity_tag), it.promotionId)
        }
}
