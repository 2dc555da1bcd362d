package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.core.global.config.TorlaNixWSConfig

/** Arguments of the member-level web page: the member's tier icon and the VIP level page URL. */
data class MemberLevelWebFragmentArgs(
    val iconImageUrl: String?,
) {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("iconImageUrl", this.iconImageUrl)
        result.putString("com.torlanix.extra.url", TorlaNixWSConfig.getVipLevelDescriptionUrl())
        return result
    }
}
