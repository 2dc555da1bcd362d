package com.torlanix.utils

import com.torlanix.base.utils.UrlChecker

object TargetUtils {
    /** A link to the shop's own web host; with [allowRelative], a bare path ("/...") counts too. */
    @JvmStatic
    fun isInternalLink(link: String?, allowRelative: Boolean): Boolean =
        UrlChecker.isShopUrl(link) || (allowRelative && link?.startsWith("/") == true && !link.startsWith("//"))

    @JvmStatic
    fun isValidUrl(url: String?): Boolean = android.webkit.URLUtil.isNetworkUrl(url)
}
