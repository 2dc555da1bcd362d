package com.torlanix.module.shoppingcart.v2.payment.unionpay

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.core.web.core.WebRequestListener
import com.torlanix.module.shoppingcart.v2.urloverrider.PaymentAppUrlOverrider

/** UnionPay's app links (upwrp:, uppay:) go to the UnionPay app. */
class UnionPayUrlOverrider(activity: Activity) :
    PaymentAppUrlOverrider(activity, setOf("upwrp", "uppay"), emptySet(), "com.unionpay")

/** UnionPay's payment came back to the shop's finish page: the cart badge takes the server's count. */
class UnionPayPayFinishRequestListener(@Suppress("unused") private val context: Context) : WebRequestListener {
    override fun onRequest(url: String) {
        val path = Uri.parse(url).path.orEmpty()
        if (path.contains("unionpay", true) && path.contains("finish", true)) ShoppingCartCountHelper.refreshCount(null)
    }
}
