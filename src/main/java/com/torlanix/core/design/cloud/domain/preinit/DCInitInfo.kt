package com.torlanix.core.design.cloud.domain.preinit

/** The shop's design-cloud config, fetched at launch (GET /api/designcloud/preinit). */
data class DCInitInfo(
    val homePageMeta: HomePageMeta? = null,
    /** Domain (host, optionally with port) the design-cloud pages belong to. */
    val domain: String? = null,
    /** Design-cloud API and CDN hosts that get the shop's cookies. */
    val hostList: List<String>? = null,
) {
    /** The design cloud can be used once the shop has a domain for it. */
    fun isAvailable(): Boolean = !domain.isNullOrBlank()
}

data class HomePageMeta(
    val homePagePath: String? = null,
    val existHomePage: Boolean = false,
)

/** The config of the last launch, read by the design-cloud entry points. Null until fetched. */
object DCPreInitStore {
    @Volatile
    var initInfo: DCInitInfo? = null
        internal set

    /** True once the fetch succeeded in this process, even when the shop has no design cloud. */
    @Volatile
    var isFetched: Boolean = false
        internal set
}
