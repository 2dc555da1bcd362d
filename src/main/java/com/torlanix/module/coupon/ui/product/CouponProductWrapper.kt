package com.torlanix.module.coupon.ui.product

import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.module.coupon.model.Coupon

/**
 * One row of the coupon product list: its data and view type (0 coupon, 1 category, 2 product
 * card, 3 empty, 4 limitation description; CouponProductAdapter picks the holder by it).
 */
interface CouponProductWrapper<T> {
    val itemData: T
    val itemViewType: Int
}

/** The category row: the chosen category and its product count. */
internal class CouponProductCategoryWrapper(override val itemData: CategoryTreeItem) : CouponProductWrapper<CategoryTreeItem> {
    override val itemViewType = 1
}

/** A product card, one column wide. */
internal class CouponProductProductWrapper(override val itemData: SalePage) : CouponProductWrapper<SalePage> {
    override val itemViewType = 2
}

/** The row shown when the coupon has no products to list (e.g. a coupon used in store). */
internal class CouponProductEmptyWrapper(override val itemData: Coupon) : CouponProductWrapper<Coupon> {
    override val itemViewType = 3
}

/** The coupon's spending threshold in words, above the products once the member holds the coupon. */
internal class CouponProductLimitationDescriptionWrapper(override val itemData: String) : CouponProductWrapper<String> {
    override val itemViewType = 4
}
