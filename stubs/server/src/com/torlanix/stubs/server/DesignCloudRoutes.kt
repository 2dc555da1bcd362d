// Stand-in for the shop's design-cloud server, which can't be had here: it
// answers the pre-init config and the page definitions from its in-memory store.
package com.torlanix.stubs.server

/**
 * The design-cloud config the app fetches at launch (DCPreInitUseCase), from store["designCloud"]:
 * homePageMeta, domain, hostList. Without it the shop has no design cloud (Data null). A config
 * without a domain gets this server's own address, which serves the design-cloud pages too.
 */
fun ShopServer.designCloudRoutes() {
    route("GET /api/designcloud/preinit") { _ ->
        val config = store["designCloud"]?.takeIf { it.isJsonObject }?.asJsonObject?.deepCopy()
        if (config != null && !config.has("domain")) {
            config.addProperty("domain", ShopServer.configuredAuthority())
        }
        ok(config)
    }
    // A page definition by its path, from store["designCloudPages"]: pageId, title, data, its areas
    // and components, and the components' definitions and templates (JMESPath rules the app
    // evaluates on the data).
    route("GET /api/designcloud/page") { call ->
        val page = store["designCloudPages"]?.asJsonObject?.get(call.param("path").orEmpty())
        if (page == null) fail("API0404", "no design-cloud page at ${call.param("path")}") else ok(page)
    }
}
