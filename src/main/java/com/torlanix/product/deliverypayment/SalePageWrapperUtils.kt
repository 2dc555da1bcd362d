package com.torlanix.product.deliverypayment

import com.torlanix.data.model.salepagev2info.SalePageWrapper

object SalePageWrapperUtils {
    /** A virtual product's main item names a virtual-product display type. */
    @JvmStatic
    fun isVirtualProduct(salePage: SalePageWrapper): Boolean =
        !salePage.majorList.firstOrNull()?.VirtualProductDisplayTypeDef.isNullOrEmpty()
}
