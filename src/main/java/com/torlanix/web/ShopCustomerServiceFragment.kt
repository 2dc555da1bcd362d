/*
 * Sets the shop-introduce URL from config before the base onCreate, then sets the page title from
 * a string resource and shows it in the action bar.
 */
package com.torlanix.web

import android.os.Bundle
import com.torlanix.R
import com.torlanix.core.global.config.TorlaNixWSConfig

class ShopCustomerServiceFragment : WebViewWithControlsFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        this.initialUrl = TorlaNixWSConfig.getShopIntroduceUrl()
        super.onCreate(savedInstanceState)
        this.pageTitle = getString(R.string.shop_information_customer_services)
        this.setActionBarTitle(pageTitle)
    }
}
