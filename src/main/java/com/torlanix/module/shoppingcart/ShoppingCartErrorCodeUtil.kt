package com.torlanix.module.shoppingcart

import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil

/** Error codes of the cart as the member sees them: "<host letter>-<code>", e.g. "A-102" for the API server. */
object ShoppingCartErrorCodeUtil {
    @JvmStatic
    fun getErrorCode(host: ErrorDisplayCodeUtil.Host?, code: String?): String? {
        if (host == null || code.isNullOrEmpty()) return null
        return (if (host == ErrorDisplayCodeUtil.Host.ApiServer) "A-" else "W-") + code
    }

    /** The server's message followed by the host letter, e.g. "The cart is empty (A)". */
    @JvmStatic
    fun getErrorMessage(host: ErrorDisplayCodeUtil.Host?, errorMessage: String?): String =
        "${errorMessage.orEmpty()} (${if (host == ErrorDisplayCodeUtil.Host.WebServer) "W" else "A"})".trim()
}
