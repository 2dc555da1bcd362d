package com.torlanix.web.jsInterface

/** What the pay page's scripts call on the app (JS interface "android"). */
interface PaymentJsInterface {
    /** The page's pay button for a payment the app makes: [payProcessDataStr] is its JSON, [paymentType] its pay type. */
    fun onClickPaymentButton(payProcessDataStr: String, paymentType: String)

    /** The order [transactionId] is paid. */
    fun sendPurchaseEvent(transactionId: String)
}
