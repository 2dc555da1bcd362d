package com.torlanix.product.sku.repo

/** What confirming a SKU in the SKU dialog does. */
enum class SkuConfirmBehavior { AddToCart, BuyNow, AddToBasket }
