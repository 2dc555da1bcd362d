package com.torlanix.module.shoppingcart.ui.checkoutanddelivery.storelist.wrapper

/** A row of the pickup store list. */
interface IShoppingCartStoreListWrapper
