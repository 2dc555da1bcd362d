package com.torlanix.data.model.infomodule

import com.google.gson.annotations.SerializedName

/** An article, album or video of the info module with the sale pages it links to. */
class InfoModuleDetail(
    val id: Int = 0,
    val type: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val publishedDate: String? = null,
    val content: String? = null,
    val clipLink: String? = null,
    val imageUrls: List<String>? = null,
    val salePageList: List<InfoModuleCommonDetailDataItemList>? = null,
)

class InfoModuleDetailResponse(
    @SerializedName("ReturnCode") val returnCode: String? = null,
    @SerializedName("Message") val message: String? = null,
    @SerializedName("Data") val data: InfoModuleDetail? = null,
)
