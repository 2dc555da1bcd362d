package com.torlanix.core.model.provider

/** Before the shop's settings are loaded: no host, shop 0. */
class EmptyDomainProvider : DomainProvider {
    override fun getAppServerHostName(): String = ""

    override fun getApiServerHostName(): String = ""

    override fun getShopId(): Int = 0
}
