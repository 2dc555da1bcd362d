package com.torlanix.web

/** The payment app a ThirdPartyPaymentRedirectFragment confirms for; None loads nothing of its own. */
enum class ThirdPartyPaymentRedirectType {
    None,
    JKOPay,
}
