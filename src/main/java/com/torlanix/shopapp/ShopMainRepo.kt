package com.torlanix.shopapp

import com.torlanix.base.api.WebApiClient
import com.torlanix.core.common.json.getGson
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.brand.CustomizeBrandData
import com.torlanix.data.model.brand.OuterPoint
import com.torlanix.data.model.shopinfo.ShopIntroduction
import com.torlanix.welcomepage.dataOrThrow

/** The shop home's server calls; a ReturnCode other than API0001 is thrown. */
class ShopMainRepo {
    suspend fun getShopIntroduction(): ShopIntroduction? =
        getGson().fromJson(WebApiClient.getShopIntroduction(NyConfigV2.getShopId()).dataOrThrow(), ShopIntroduction::class.java)

    suspend fun getCustomizeBrandData(shopId: Int): CustomizeBrandData? =
        getGson().fromJson(WebApiClient.getCustomizeBrandData(shopId).dataOrThrow(), CustomizeBrandData::class.java)

    /** The answer is passed on as it is; the header shows a failed ReturnCode as "no points". */
    suspend fun getOuterPoint(url: String): OuterPoint = WebApiClient.getOuterPoint(url)
}
