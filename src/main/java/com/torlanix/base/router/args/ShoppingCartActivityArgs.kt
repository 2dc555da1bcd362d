package com.torlanix.base.router.args

import android.os.Bundle
import com.torlanix.data.model.memberzone.RegistrationSettingMember

/** The native cart's launch arguments: the send-to-cart code whose items go into the cart first. */
class ShoppingCartActivityArgs(val sendToCartCode: String?) {
    companion object {
        const val SEND_TO_CART_CODE = "sendToCartCode"

        @JvmStatic
        fun fromBundle(bundle: Bundle?): ShoppingCartActivityArgs = ShoppingCartActivityArgs(bundle?.getString(SEND_TO_CART_CODE))
    }
}

/** Opens the member's profile form to fill what the registration rules require ([isFromShoppingCart]: asked by the cart). */
class RegisterMustFillPageInfo(val isFromShoppingCart: Boolean, val registrationSettingMember: RegistrationSettingMember)
