package com.torlanix.base.router.args

import android.os.Bundle

/** Arguments of the location reward page: the activity and the tab shown first (0 my points, 1 gifts). */
data class RewardPointTabFragmentArgs(val activityId: Int, val tabIndex: Int) {
    fun toBundle(): Bundle = Bundle().apply {
        putInt(ACTIVITY_ID, activityId)
        putInt(TAB_INDEX, tabIndex)
    }

    companion object {
        const val ACTIVITY_ID = "com.torlanix.extra.rewardActivityId"
        const val TAB_INDEX = "com.torlanix.extra.rewardTabIndex"

        fun fromBundle(bundle: Bundle?) =
            RewardPointTabFragmentArgs(bundle?.getInt(ACTIVITY_ID) ?: 0, bundle?.getInt(TAB_INDEX) ?: 0)
    }
}
