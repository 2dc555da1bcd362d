package com.torlanix.reward.mypoint

/** A host that reloads the reward data (and pushes it to its tabs) on request. */
interface RewardRefreshPoint {
    fun refreshRewardPoint()
}
