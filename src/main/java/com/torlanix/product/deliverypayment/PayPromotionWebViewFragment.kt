/*
 * Shows a promotion web page inside the shared web view fragment, taking its URL and a
 * bottom-navigation flag from route arguments.
 */
package com.torlanix.product.deliverypayment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import com.torlanix.NyBottomNavigationViewUtils
import com.torlanix.base.router.args.PayPromotionWebFragmentArgs
import com.torlanix.nineyirouter.routeargs.RouteArgsLazy
import com.torlanix.web.WebViewContentActivity
import com.torlanix.web.WebViewWithControlsFragment

class PayPromotionWebViewFragment : WebViewWithControlsFragment() {

    /**
     * Falls back to an empty bundle when no arguments were attached, and RouteArgsLazy reads from
     * that bundle.
     */
    private val args: PayPromotionWebFragmentArgs by RouteArgsLazy(PayPromotionWebFragmentArgs::class) {
        arguments ?: Bundle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Bottom navigation state is applied before super.onCreate, and initialUrl is set after
        // it, both from the same parsed args.
        NyBottomNavigationViewUtils.setBottomNavigationState(requireActivity(), args.hideBottomNavigation)
        super.onCreate(savedInstanceState)
        initialUrl = args.url
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Menu visibility is updated only when hidden bottom navigation is requested and the host
        // is a WebViewContentActivity.
        if (args.hideBottomNavigation && activity is WebViewContentActivity) {
            (activity as WebViewContentActivity).updateMenuVisibility(true, true)
        }
    }
}
