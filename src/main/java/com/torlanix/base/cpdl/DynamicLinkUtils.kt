package com.torlanix.base.cpdl

import com.torlanix.core.global.config.TorlaNixWSConfig

/**
 * Stand-in for Firebase Dynamic Links (a link service, not served): the share link is the shop's
 * own web URL (a path is put on the shop's web host); the analytics labels and the social meta tag
 * of [DynamicLinkParameters] are dropped.
 */
object DynamicLinkUtils {
    @JvmStatic
    fun createDynamicLink(parameters: DynamicLinkParameters): String {
        val link = parameters.link
        return if (link.startsWith("/")) TorlaNixWSConfig.getServerBaseUrl() + link else link
    }
}
