package com.torlanix.product.firstscreen.viewmodel

import com.torlanix.product.IProduct
import com.torlanix.product.firstscreen.model.ProductApplicableActivityDetailModel

/** One applicable-activity row of the first screen. */
class ProductApplicableActivityDetailViewModel(val detailModel: ProductApplicableActivityDetailModel) : IProduct
