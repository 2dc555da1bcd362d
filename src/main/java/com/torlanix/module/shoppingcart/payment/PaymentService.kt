package com.torlanix.module.shoppingcart.payment

/** The in-app SDK payment under way, if any, so the activity can pass it permission results. */
class PaymentService {
    companion object {
        @JvmStatic
        var payment: ThirdPartySDKPayment? = null
    }
}
