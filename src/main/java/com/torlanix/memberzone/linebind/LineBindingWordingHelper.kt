package com.torlanix.memberzone.linebind

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.torlanix.R

/** What the shop gives for binding LINE, as the server describes it (e.g. "50 points"); null: nothing. */
data class LineBindingRewardInfo(@SerializedName("Reward") val reward: String?)

/** The LINE binding hint's wording: with the reward when the shop gives one. */
class LineBindingWordingHelper(private val context: Context, private val rewardInfo: LineBindingRewardInfo?) {
    fun getHintWording(): String = rewardInfo?.reward?.takeIf { it.isNotBlank() }
        ?.let { context.getString(R.string.member_zone_line_binding_hint_reward, it) }
        ?: context.getString(R.string.member_zone_line_binding_hint)
}
