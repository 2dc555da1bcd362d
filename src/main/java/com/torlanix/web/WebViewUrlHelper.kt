package com.torlanix.web

import android.net.Uri
import com.torlanix.base.utils.UrlChecker

/** Sorts the links a web page opens: the shop's own pages, its login page, other sites. */
object WebViewUrlHelper {
    /** A page of the shop's own web host. */
    @JvmStatic
    fun isAppDomain(url: String?): Boolean = UrlChecker.isShopUrl(url)

    @JvmStatic
    fun isInternalUrl(url: String?): Boolean = isAppDomain(url)

    /** The shop's pages drop their own header and footer inside the app (layout=app). */
    @JvmStatic
    fun appendAppLayout(url: String): String =
        if (Uri.parse(url).getQueryParameter("layout") != null) url else appendQueryParam(url, "layout", "app")

    /** An http(s) link to another site. */
    @JvmStatic
    fun isExternalLink(url: String?): Boolean {
        val scheme = url?.let { Uri.parse(it).scheme } ?: return false
        return (scheme.equals("http", true) || scheme.equals("https", true)) && !isAppDomain(url)
    }

    @JvmStatic
    fun isHttps(url: String?): Boolean = url?.let { Uri.parse(it).scheme }.equals("https", true)

    /** The shop's web login page (…/login/index or …/V2/Login). */
    @JvmStatic
    fun isLoginPageUrl(url: String?): Boolean {
        val path = url?.takeIf { isAppDomain(it) }?.let { Uri.parse(it).path?.lowercase() } ?: return false
        return path.contains("/login/index") || path.endsWith("/v2/login")
    }

    @JvmStatic
    fun appendQueryParam(url: String, key: String, value: String): String =
        Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString()
}
