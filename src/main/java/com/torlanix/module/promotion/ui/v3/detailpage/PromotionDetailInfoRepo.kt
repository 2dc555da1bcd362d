/*
 * Fetches promotion detail data in two suspend calls made in sequence. The first checks the user's
 * scope for this shop and promotion to get a member card id. The second requests the detail with
 * that id, the shop and location from NyConfigV2, and a fixed client label, and only its data part
 * is returned.
 */
package com.torlanix.module.promotion.ui.v3.detailpage

import com.torlanix.base.api.WebApiClient
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.promotion.v3.PromotionEngineDetailData

class PromotionDetailInfoRepo {

    suspend fun fetchDetailInfoData(promotionId: Int): PromotionEngineDetailData {
        val apiClient = WebApiClient

        val memberResponse = apiClient.getPromotionEngineIsMatchedUserScopes(
            getConfig().getShopId(),
            promotionId
        )
        // Member card id only counts when the user scope check succeeded
        val memberId = when (memberResponse.returnCode) {
            "API0001" -> memberResponse.data?.memberCardId ?: 0L
            else -> 0L
        }

        val response = apiClient.getPromotionEngineDetail(
            getConfig().getShopId(),
            promotionId,
            getConfig().getLocationId(),
            "AndroidApp",
            memberId
        )

        return response.data
    }

    private fun getConfig() = NyConfigV2
}
