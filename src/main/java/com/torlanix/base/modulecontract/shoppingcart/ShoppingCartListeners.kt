package com.torlanix.base.modulecontract.shoppingcart

import com.torlanix.core.model.shoppingcart.v4.ShoppingCartV4
import com.torlanix.data.model.memberzone.RegistrationSettingMember

/** The phantom-member check: [isLogout] when the member must be logged out, [isError] when the check failed. */
fun interface OnFetchCheckIsPhantomMemberListener {
    fun onCheckFinished(fcmTopic: String?, isLogout: Boolean, isError: Boolean)
}

/** The member's registration settings (what the profile must hold), or a failure to load them. */
interface OnFetchCheckRegistrationSettingListener {
    fun onFailure()
    fun onSuccess(registrationSettingMember: RegistrationSettingMember)
}

fun interface OnFetchShoppingCartListener {
    fun onFetched(shoppingCartV4: ShoppingCartV4)
}

/** The result of putting a send-to-cart code's items into the cart. */
interface OnSendToCartCompleteListener {
    fun onFailure(errMessage: String)
    fun onSuccess()
}
