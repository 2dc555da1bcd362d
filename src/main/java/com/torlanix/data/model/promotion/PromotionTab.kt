package com.torlanix.data.model.promotion

import com.google.gson.annotations.SerializedName

/** The promotion list's extra tabs from the server: their label and kind. */
class PromotionTabResponse(
    @SerializedName("ReturnCode") val returnCode: String? = null,
    @SerializedName("Data") val data: PromotionTabData? = null,
)

class PromotionTabData(val tabList: List<PromotionTab>? = null)

class PromotionTab(val text: String = "", val type: PromotionTabType? = null)

/** Kinds of extra promotion tabs: member-tier promotions and region promotions. */
enum class PromotionTabType { CrmMemberTierTotalPrice, Region }
