/*
 * Opens a web view at the URL from its route arguments and asks a WebViewContentActivity host to
 * hide its menu entries.
 */
package com.torlanix.memberzone

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import com.torlanix.base.router.args.AccumulativeConsumptionWebFragmentArgs
import com.torlanix.nineyirouter.routeargs.routeArgs
import com.torlanix.web.WebViewContentActivity
import com.torlanix.web.WebViewWithControlsFragment

class AccumulativeConsumptionWebFragment : WebViewWithControlsFragment() {

    private val routeArgs: AccumulativeConsumptionWebFragmentArgs by routeArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        // initialUrl is set before super.onCreate, so the base class already has the value when
        // its own onCreate runs.
        initialUrl = routeArgs.url
        super.onCreate(savedInstanceState)
    }

    /**
     * Nothing is inflated here. Hosts other than WebViewContentActivity are left unchanged.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        (activity as? WebViewContentActivity)?.updateMenuVisibility(false, false)
    }
}
