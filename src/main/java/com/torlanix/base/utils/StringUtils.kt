package com.torlanix.base.utils

object StringUtils {
    /** Gives a scheme-less URL ("//host/a.png") https; other URLs are returned as they are. */
    @JvmStatic
    fun formatUrl(url: String): String = if (url.startsWith("//")) "https:$url" else url

    /** True for null and "". */
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
