package com.torlanix.module.shoppingcart.ui.checkoutanddelivery.overweightdialog

/** What the dialog for a cart too heavy for the chosen shipping offers: another shipping type, or back to the cart. */
enum class OverweightDialogAction { ChangeShippingType, BackToCart }
