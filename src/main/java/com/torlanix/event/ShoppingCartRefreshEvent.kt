package com.torlanix.event

/** The shopping cart changed; screens showing cart state refresh. */
class ShoppingCartRefreshEvent
