package com.torlanix.base.cpdl

import com.torlanix.core.global.config.TorlaNixWSConfig

/**
 * Builds share links. Firebase Dynamic Links is not used: the link is the shop's own web URL
 * (a path is put on the shop's web host).
 */
object DynamicLinkUtils {
    @JvmStatic
    fun createDynamicLink(parameters: DynamicLinkParameters): String {
        val link = parameters.link
        return if (link.startsWith("/")) TorlaNixWSConfig.getServerBaseUrl() + link else link
    }
}
