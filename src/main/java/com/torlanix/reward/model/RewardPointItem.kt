package com.torlanix.reward.model

import com.torlanix.data.model.reward.RewardPointGiftList

/** A row of the my-points grid; [type] 1 is a point circle (one column), the others span the row. */
sealed class RewardPointItem(val type: Int)

/** The collecting and exchange periods. */
class PointDateInfoItem(val takeDate: String, val exchangeDate: String) : RewardPointItem(0)

/** Point [point]: reached when [achieved]; with a gift, [action] opens its chooser over [giftList]. */
class PointNumberItem(
    val point: Int,
    val achieved: Boolean,
    val hasGift: Boolean,
    val action: Runnable?,
    val giftList: ArrayList<RewardPointGiftList>?,
) : RewardPointItem(1)

/** The member's point total under the grid. */
class PointBottomTextItem(val myPoint: Int) : RewardPointItem(2)
