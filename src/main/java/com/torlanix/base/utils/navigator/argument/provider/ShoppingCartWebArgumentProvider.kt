package com.torlanix.base.utils.navigator.argument.provider

import android.os.Bundle

/** The extras of the cart's HTML viewer: the HTML content itself. */
class ShoppingCartWebArgumentProvider(private val extras: Bundle?) {
    val content: String? get() = extras?.getString(CONTENT)

    companion object {
        const val CONTENT = "com.torlanix.product.productplus.webviewContent"
    }
}
