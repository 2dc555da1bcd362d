package com.torlanix.base.helper

import android.content.Context
import com.torlanix.R

object PromoteHelper {
    /** A member card's name as shown in "<card> only" tags; a card without a name reads "Members". */
    @JvmStatic
    fun getMemberCardDisplayName(context: Context, crmShopMemberCardName: String?): String =
        crmShopMemberCardName?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.loyalty)

    /** A category promotion that links to a web page. */
    @JvmStatic
    fun isUrlPromotion(type: String?, content: String?): Boolean = type == "Url" && !content.isNullOrEmpty()

    /** A category promotion shown as a picture with a link. */
    @JvmStatic
    fun isImageUrlPromotion(type: String?, content: String?): Boolean = type == "ImageUrl" && !content.isNullOrEmpty()

    /** A category promotion given as HTML. */
    @JvmStatic
    fun isHtmlPromotion(type: String?, content: String?): Boolean = type == "Html" && !content.isNullOrEmpty()
}
