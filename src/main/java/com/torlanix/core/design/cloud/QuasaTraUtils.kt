/*
 * Answers two routing questions for a URL or path by delegating to QuasaTraApp. The first is
 * whether the URL is a QuasaTra path for the current locale. The second is whether a web view is
 * forced for a path, given the app version and a remotely supplied rule list. The remote list
 * arrives as the app's own model and is converted to the library's ForceWebViewList on each check.
 */
package com.torlanix.core.design.cloud

import android.content.Context

import com.quasatra.app.morpheus.QuasaTraApp
import com.torlanix.core.global.config.locale.NyLocaleConfig
import com.torlanix.core.model.bffmodel.welcomepage.DCForceWebViewList

import com.quasatra.app.morpheus.forceWebView.ForceWebViewList
import com.quasatra.app.morpheus.forceWebView.PageInfo
import com.quasatra.app.morpheus.forceWebView.PlatformInfo
import com.quasatra.app.morpheus.forceWebView.Rule

object QuasaTraUtils {
    @JvmStatic
    fun isQuasaTraPath(context: Context, app: QuasaTraApp, url: String): Boolean {
        // A new NyLocaleConfig is built on every call, so the check always uses the locale current
        // at that moment.
        return app.isQuasaTraPathWithSync(url, NyLocaleConfig(context.applicationContext).locale)
    }

    @JvmStatic
    fun isForceWebViewEnabled(
        app: QuasaTraApp,
        ecAppVersion: String,
        path: String,
        remoteDCForceWebViewList: DCForceWebViewList
    ): Boolean {
        return app.forceWebViewChecker.isEnabled(
            ecAppVersion,
            path,
            remoteDCForceWebViewList.convert()
        )
    }

    /**
     * Null or blank version entries become empty strings, and a null path becomes empty. For
     * example, [null, " ", "1.2"] maps to ["", "", "1.2"]. A missing rule still produces a Rule,
     * with a null ecAppVersion list.
     */
    fun DCForceWebViewList.convert(): ForceWebViewList {
        return ForceWebViewList(
            platformInfo = PlatformInfo(
                forceEnable = this.platformInfo.forceEnable,
                rule = Rule(ecAppVersion = this.platformInfo.rule?.ecAppVersion?.map { if (it.isNullOrBlank()) "" else it }),
                pageInfo = this.platformInfo.pageInfo.map { pageInfo ->
                    PageInfo(
                        forceEnable = pageInfo.forceEnable,
                        path = pageInfo.path.orEmpty(),
                        rule = Rule(ecAppVersion = pageInfo.rule?.ecAppVersion?.map { if (it.isNullOrBlank()) "" else it })
                    )
                }
            )
        )
    }
}
