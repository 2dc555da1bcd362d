package com.quasatra.app.morpheus.core

/** State shared by every page of one QuasaTraApp: where pages come from and the host app's version. */
class AppGlobal {
    /** Design-cloud API and CDN hosts; the host app's cookies are sent to each. */
    var hostList: List<String> = emptyList()
        private set

    /** Domain (host, optionally with port) the design-cloud pages belong to. */
    var currentDomain: String = ""
        private set

    var ecAppVersion: String = ""
        private set

    fun updateHostList(hosts: List<String>) {
        hostList = hosts
    }

    fun updateDomain(domain: String) {
        currentDomain = domain
    }

    fun updateECAppVersion(version: String) {
        ecAppVersion = version
    }
}
