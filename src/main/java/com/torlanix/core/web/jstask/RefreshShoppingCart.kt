package com.torlanix.core.web.jstask

import com.torlanix.core.web.core.executor.JsTask

/** Asks the web cart to reload its content (the cart changed outside it). */
class RefreshShoppingCart : JsTask {
    override fun getScript(): String = "window.refreshShoppingCart && window.refreshShoppingCart()"

    override fun onResult(result: String?) = Unit
}
