package com.torlanix.data.model.promotion.v2

import com.google.gson.annotations.SerializedName
import com.torlanix.core.model.date.TorlanixDate
import com.torlanix.data.model.salepagev2info.SalePageWrapper

/** The answer of the classic (v2) promotion's detail: ReturnCode API0001 with its Data. */
class PromotionV2Detail(val ReturnCode: String? = null, val Message: String? = null, @SerializedName("Data") private val data: PromotionV2Data? = null) {
    fun getData(): PromotionV2Data = data ?: PromotionV2Data()
}

/** A classic promotion: its rules, period, target (a shop or listed sale pages) and member tiers. */
class PromotionV2Data(
    val promotionId: Int = 0,
    val name: String = "",
    /** The rule in words, e.g. "Spend $500, save $50". */
    val description: String = "",
    /** A ConditionTypeEnum name. */
    val typeDef: String = "",
    /** A PromotionTargetType name. */
    val targetTypeDef: String = "",
    val isHasPromotionImage: Boolean = false,
    val promotionImageUrl: String = "",
    /** A regular promotion has no end, so no countdown. */
    val isRegular: Boolean = false,
    val startDateTime: TorlanixDate = TorlanixDate(),
    val endDateTime: TorlanixDate = TorlanixDate(),
    val promotionTargetMemberTierList: List<SalePageWrapper.MemberTier> = emptyList(),
)
