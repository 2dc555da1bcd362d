/*
 * Builds a read-only alert dialog at construction: it reads the design-cloud provider's singleton,
 * writes four values as one message with one line each, and adds a single Close button.
 */
package com.torlanix.quasatra

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.torlanix.R
import com.torlanix.core.design.cloud.QuasaTraAppProvider

/** Developer dialog with what the design-cloud engine runs on: domain, hosts, app version and home page. */
class QuasaTraDebugDialog(context: Context) : AlertDialog(context) {
    init {
        val provider = QuasaTraAppProvider.getInstance()
        // appGlobal is null while the provider has no app, and each of its lines then shows the
        // text null instead of failing.
        val appGlobal = provider.getQuasaTraApp()?.appGlobal
        setTitle(R.string.dc_debug_dialog_title)
        setMessage(
            listOf(
                "domain: ${appGlobal?.currentDomain}",
                "hosts: ${appGlobal?.hostList}",
                "ecAppVersion: ${appGlobal?.ecAppVersion}",
                "home page: ${provider.dcInitInfo?.homePageMeta?.homePagePath}",
            ).joinToString("\n"),
        )
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dc_debug_dialog_close)) { dialog, _ -> dialog.dismiss() }
    }
}
