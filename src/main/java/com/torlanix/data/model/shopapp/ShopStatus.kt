package com.torlanix.data.model.shopapp

/** The shop's app switch: false shows the app-disabled popup. */
data class ShopStatus(val IsEnable: Boolean)
