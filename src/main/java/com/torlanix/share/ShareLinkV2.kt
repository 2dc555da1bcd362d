package com.torlanix.share

import com.torlanix.core.global.config.TorlaNixWSConfig

/** Builds the shop's web link of a page, e.g. https://host/ref/1/salepage/2005. */
class ShareLinkV2 {
    fun createShareLink(type: ShareLinkType, value: String): String =
        "https://${TorlaNixWSConfig.domainProvider.getAppServerHostName()}${TorlaNixWSConfig.getShopRefPath()}/${type.path}/$value"
}
