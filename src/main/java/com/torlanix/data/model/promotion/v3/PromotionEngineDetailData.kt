package com.torlanix.data.model.promotion.v3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torlanix.core.model.date.TorlanixDate
import kotlinx.parcelize.Parcelize

/** A promotion-engine promotion as its detail pages show it: period, rules, notes, regions, terms, the member tiers it is for and its gifts. */
@Parcelize
class PromotionEngineDetailData(
    val promotionId: Int = 0,
    val name: String = "",
    val description: String = "",
    val promotionEngineType: String? = null,
    val startDateTime: TorlanixDate? = null,
    val endDateTime: TorlanixDate? = null,
    val extraDateTimeText: String? = null,
    val rule: String = "",
    val ruleList: List<String> = emptyList(),
    val ruleDescription: String = "",
    val discountDescription: String = "",
    val noteList: List<String> = emptyList(),
    val targetRegionList: List<String>? = null,
    val registerTimeStart: TorlanixDate? = null,
    val registerTimeEnd: TorlanixDate? = null,
    val terms: String? = null,
    val memberTierList: List<String> = emptyList(),
    val giftList: List<String> = emptyList(),
) : Parcelable

class PromotionEngineDetailResponse(
    @SerializedName("ReturnCode") val returnCode: String? = null,
    @SerializedName("Data") val data: PromotionEngineDetailData,
)

/** Whether the member fits the promotion's user scope, and the member card it counts with. */
class PromotionEngineUserScopeResponse(
    @SerializedName("ReturnCode") val returnCode: String? = null,
    @SerializedName("Data") val data: PromotionEngineUserScope? = null,
)

class PromotionEngineUserScope(val isMatched: Boolean = false, val memberCardId: Long? = null)
