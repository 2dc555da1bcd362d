package com.torlanix.module.promotion.ui.v3.detailpage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.data.model.promotion.v3.PromotionEngineDetailData
import com.torlanix.data.model.promotion.v3.PromotionEngineTypeEnum
import com.torlanix.module.promotion.ui.v3.data.PromotionRewardType
import kotlinx.coroutines.launch

/** Which page to show (by reward type) and the promotion it shows. */
class DetailInfoEvent(val rewardType: PromotionRewardType, val detailData: PromotionEngineDetailData?)

class PromotionDetailInfoViewModel : ViewModel() {
    private val repo = PromotionDetailInfoRepo()
    private val _detailInfoEvent = MutableLiveData<DetailInfoEvent>()
    val detailInfoEvent: LiveData<DetailInfoEvent> = _detailInfoEvent
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    /**
     * Loads the promotion for the member (user scope first); when the call fails, the data the
     * caller passed (if any) is shown instead.
     */
    fun loadDetailInfo(promotionId: Int, detailData: PromotionEngineDetailData?) {
        _loading.value = true
        viewModelScope.launch {
            val data = try {
                repo.fetchDetailInfoData(promotionId)
            } catch (e: Exception) {
                ApiErrorHandler.handle(e)
                detailData
            }
            _loading.value = false
            if (data != null) {
                val type = PromotionEngineTypeEnum.from(data.promotionEngineType)
                val rewardType = if (PromotionEngineTypeEnum.isRewardPoint(type)) PromotionRewardType.RewardPoint else PromotionRewardType.Discount
                _detailInfoEvent.value = DetailInfoEvent(rewardType, data)
            }
        }
    }
}
