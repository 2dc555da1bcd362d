/*
 * Decides whether a page should be shown in a web view, based on a ForceWebViewList config.
 * isEnabled returns true at once when the platform-wide forceEnable flag is set. Otherwise
 * parseConfig parses the app version and first checks the platform-level version rules. It then
 * keeps the page entries whose path matches, either exactly or through app.matchedRoutePath for
 * the given language. A matched page enables the web view if it is force-enabled or if all of its
 * version rules match. The overload without a language uses app.defaultLang.
 */
package com.quasatra.app.morpheus.forceWebView

import co.touchlab.kermit.Logger

import com.quasatra.app.morpheus.QuasaTraApp
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel

class ForceWebViewChecker(val app: QuasaTraApp) {

    /**
     * A null rule, or a null or empty version list, gives false, so a missing rule never enables
     * anything. Otherwise the result is true only when every entry matches the target version.
     */
    private fun isECAppVersionAllMatched(
        rule: Rule?,
        targetVersion: ECAppVersion
    ): Boolean? {
        val androidRules = rule?.ecAppVersion

        if (androidRules.isNullOrEmpty()) return false

        return rule?.ecAppVersion?.all { parseECAppVersionRule(it, targetVersion) }
    }

    private fun parseConfig(
        ecAppVersion: String,
        path: String,
        lang: String,
        forceWebViewList: ForceWebViewList
    ): Boolean {
        // When parseVersion returns null, the exception goes out through isEnabled to the caller.
        val version = parseVersion(ecAppVersion) ?: throw IllegalStateException("Invalid version")

        if (isECAppVersionAllMatched(
                forceWebViewList.platformInfo.rule,
                version
            ) == true
        ) return true

        val matchedPageInfo =
            forceWebViewList.platformInfo.pageInfo.filter {
                // Entries with a blank path are skipped. Exact equality is tried before the
                // language-aware route match.
                !(it.path.isNullOrBlank()) && (it.path == path || app.matchedRoutePath(
                    path,
                    lang,
                    it.path
                ))
            }

        // A force-enabled matched page wins whatever its version rules say.
        if (matchedPageInfo.filter { it.forceEnable }.isNotEmpty()) {
            return true
        }

        // For example, a page whose rule lists two version entries counts only when both match.
        return matchedPageInfo.any {
            isECAppVersionAllMatched(
                it.rule,
                version
            ) == true
        }
    }

    fun isEnabled(ecAppVersion: String, path: String, forceWebViewList: ForceWebViewList): Boolean {
        return isEnabled(ecAppVersion, path, app.defaultLang, forceWebViewList)
    }

    fun isEnabled(
        ecAppVersion: String,
        path: String,
        lang: String,
        forceWebViewList: ForceWebViewList
    ): Boolean {
        // Returning here skips parseConfig, so an invalid version string does not throw when the
        // platform-wide flag is set.
        if (forceWebViewList.platformInfo.forceEnable) {
            // Logged at Info level when the app-wide threshold allows it
            if (DCLogger._logLevelThreshold.value <= LogLevel.Info.value) {
                Logger.i(
                    "[KERNEL] ForceWebViewChecker platformInfo.forceEnable = ${
                        forceWebViewList.platformInfo.forceEnable
                    }"
                )
            }
            return true
        }
        return this.parseConfig(ecAppVersion, path, lang, forceWebViewList)
    }
}
