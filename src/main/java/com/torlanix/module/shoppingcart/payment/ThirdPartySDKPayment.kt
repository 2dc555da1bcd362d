package com.torlanix.module.shoppingcart.payment

/** A payment made through a payment provider's SDK inside the app (e.g. Google Pay). */
interface ThirdPartySDKPayment {
    /** Told when the SDK is ready, so checkout can go on to pay. */
    interface OnReadyPreparePaymentCallBack {
        fun onReady()
    }

    /** The result of a permission request the SDK asked for. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
}
