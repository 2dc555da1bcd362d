package com.torlanix.core.model.provider

/** Where the shop's web and API hosts are, and which shop: what TorlaNixWSConfig builds URLs from. */
interface DomainProvider {
    fun getAppServerHostName(): String

    fun getApiServerHostName(): String

    fun getShopId(): Int
}
