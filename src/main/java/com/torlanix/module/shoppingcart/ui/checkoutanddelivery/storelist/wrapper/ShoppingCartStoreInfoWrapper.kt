package com.torlanix.module.shoppingcart.ui.checkoutanddelivery.storelist.wrapper

import com.torlanix.data.model.shoppingcart.v4.LocationListForPickup

/** A pickup store row: the location's name, address and phone. */
class ShoppingCartStoreInfoWrapper(val location: LocationListForPickup.LocationList) : IShoppingCartStoreListWrapper
