package com.torlanix.reward.model

import com.torlanix.data.model.reward.RewardPointStoreList
import com.torlanix.reward.giftdetail.GiftRewardPointItem

/** The activity header of the gift list; a tap opens the activity's details. */
class GiftTopItem(
    val activityTitle: String?,
    val activityArticle: String?,
    val takeDate: String,
    val exchangeDate: String,
    val notice: String?,
    val storeList: List<RewardPointStoreList>,
    val onDetailClick: () -> Unit,
) : GiftRewardPointItem

/** A gift; [isEnough] when the member has its [point]s. A tap opens its barcode page. */
class GiftDetailItem(
    val name: String?,
    val imageUrl: String?,
    val point: Int,
    val isEnough: Boolean,
    val onDetailClick: () -> Unit,
    val barCode: String?,
    val barCodeType: String?,
) : GiftRewardPointItem
