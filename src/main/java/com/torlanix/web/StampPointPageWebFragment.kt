/*
 * Opens the stamp point page with a "to" query value taken from the route's page argument. It
 * changes back handling so that leaving the second history entry for that page closes the
 * activity.
 */
package com.torlanix.web

import android.net.Uri
import android.os.Bundle
import com.torlanix.R
import com.torlanix.base.router.args.StampPointPageWebFragmentArg
import com.torlanix.core.global.config.TorlaNixWSConfig
import com.torlanix.nineyirouter.routeargs.routeArgs

class StampPointPageWebFragment : WebViewWithControlsFragment() {

    val args: StampPointPageWebFragmentArg by routeArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        this.initialUrl = buildStampPointUrl()
        super.onCreate(savedInstanceState)
        this.pageTitle = requireContext().getString(R.string.stamp_point_activity_page_title)
        this.setActionBarTitle(pageTitle)
    }

    private fun buildStampPointUrl(): String {
        // For example, null or "" gives "list", "list" and "cmp/42" stay as they are, and "42"
        // becomes "cmp/42".
        val toValue = normalizeToValue(args.page)
        // appendQueryParameter encodes the value, so "cmp/42" is sent as to=cmp%2F42.
        return Uri.parse(TorlaNixWSConfig.getStampPointPageUrl())
            .buildUpon()
            .appendQueryParameter("to", toValue)
            .build()
            .toString()
    }

    private fun normalizeToValue(cmp: String?): String {
        if (cmp.isNullOrEmpty()) return DEFAULT_TO

        // If cmp is already "list" or "cmp/..." path, use it as-is.
        if (cmp == "list" || cmp.startsWith("cmp/")) {
            return cmp
        }

        // Otherwise prefix it with "cmp/".
        return "cmp/$cmp"
    }

    override fun handleBackPressed(): Boolean {
        val webView = activeWebView ?: return false
        val history = webView.copyBackForwardList()

        // Only when the user is exactly one page past the start. If entry 0 contains the
        // configured stamp URL (query params allowed), the activity finishes instead of going back
        // to it.
        if (history.currentIndex == 1) {
            val theFirstHistoryUrl = history.getItemAtIndex(0)?.url

            if (theFirstHistoryUrl != null && theFirstHistoryUrl.contains(TorlaNixWSConfig.getStampPointPageUrl())) {
                requireActivity().finish()
                return true
            }
        }

        return super.handleBackPressed()
    }

    companion object {
        private const val DEFAULT_TO = "list"
    }
}
