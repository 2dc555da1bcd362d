package com.torlanix.core.model.shoppingcart.v4

/** The shopping cart as the cart API returns it. */
data class ShoppingCartV4(val shoppingCartData: ShoppingCartData? = null)
