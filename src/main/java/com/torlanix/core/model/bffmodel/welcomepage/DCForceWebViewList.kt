package com.torlanix.core.model.bffmodel.welcomepage

/** The shop's rules for opening design-cloud pages in a web view, as the server sends them. */
data class DCForceWebViewList(
    val platformInfo: DCForceWebViewPlatformInfo = DCForceWebViewPlatformInfo(),
)

data class DCForceWebViewPlatformInfo(
    val forceEnable: Boolean = false,
    val rule: DCForceWebViewRule? = null,
    val pageInfo: List<DCForceWebViewPageInfo> = emptyList(),
)

data class DCForceWebViewPageInfo(
    val forceEnable: Boolean = false,
    val path: String? = null,
    val rule: DCForceWebViewRule? = null,
)

/** App version rules, e.g. [">=2.3.0", "<2.5.0"]. */
data class DCForceWebViewRule(
    val ecAppVersion: List<String?>? = null,
)
