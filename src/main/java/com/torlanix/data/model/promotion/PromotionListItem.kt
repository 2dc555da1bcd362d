package com.torlanix.data.model.promotion

import com.google.gson.annotations.SerializedName
import com.torlanix.core.model.date.TorlanixDate

/** One tab of the promotion list: the promotions running now, in the tab's order. */
class PromotionListResponse(
    @SerializedName("ReturnCode") val returnCode: String? = null,
    @SerializedName("Data") val data: PromotionListData? = null,
)

class PromotionListData(val promotionList: List<PromotionListItem>? = null)

class PromotionListItem(
    val promotionId: Int = 0,
    val name: String = "",
    val startDateTime: TorlanixDate? = null,
    val endDateTime: TorlanixDate? = null,
)
