package com.torlanix.module.shoppingcart.ui.checkoutanddelivery.storelist

/** Which pickup locations the store list asks for; [value] is the API's type key. */
enum class StoreListType(val value: String) {
    All("All"),
}
