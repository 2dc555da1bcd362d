package com.torlanix.base.helper

import android.content.Context
import com.torlanix.R

object PromoteHelper {
    /** A member card's name as shown in "<card> only" tags; a card without a name reads "Members". */
    @JvmStatic
    fun getMemberCardDisplayName(context: Context, crmShopMemberCardName: String?): String =
        crmShopMemberCardName?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.loyalty)
}
