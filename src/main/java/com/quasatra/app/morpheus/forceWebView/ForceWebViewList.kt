package com.quasatra.app.morpheus.forceWebView

/** Which design-cloud pages must open in a web view instead of natively (ForceWebViewChecker). */
data class ForceWebViewList(val platformInfo: PlatformInfo)

/** forceEnable: every page in a web view; rule: app versions for which every page does. */
data class PlatformInfo(
    val forceEnable: Boolean,
    val pageInfo: List<PageInfo>,
    val rule: Rule?,
)

/** The same for one page path. */
data class PageInfo(
    val forceEnable: Boolean,
    val path: String,
    val rule: Rule?,
)

/** Version rules such as ">=2.3.0" or "<2.5"; all must match. Null or empty matches nothing. */
data class Rule(val ecAppVersion: List<String>?)
