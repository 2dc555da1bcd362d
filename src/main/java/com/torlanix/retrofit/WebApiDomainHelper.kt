package com.torlanix.retrofit

import com.torlanix.core.global.config.NyConfigV2

/** The shop's web pages' address (the cart preloads it so the checkout pages open faster). */
object WebApiDomainHelper {
    @JvmStatic
    fun getWebDomain(): String = NyConfigV2.getApiServer() + "/"
}
