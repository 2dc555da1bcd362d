package com.torlanix.module.shoppingcart.ui

/** Reported (not thrown) each time the old native cart is entered. */
class OldCartException(message: String) : Exception(message)
