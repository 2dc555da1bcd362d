package com.torlanix.ui

/** Which list a product card sits in; it names the list in tracking and says if cards offer add-to-cart. */
open class ProductCardMode(val listName: String, val isAddToCartShown: Boolean = true)

class HotSaleRankingListMode : ProductCardMode("HotSaleRanking")

class TagCategoryMode : ProductCardMode("TagCategory")

/** Product cards of a coupon's applicable products: a discount e-coupon, a shipping-fee coupon or a gift coupon. */
class ECouponDetailMode : ProductCardMode("ECouponDetail")

class ShippingFeeECouponDetailMode : ProductCardMode("ShippingFeeECouponDetail")

class GiftCouponDetailMode : ProductCardMode("GiftCouponDetail")
