package com.torlanix.product.model

import com.torlanix.product.IProduct

/** A bold section title row. */
class ProductSimpleBoldHeaderModel(val title: String) : IProduct

/** A bulleted text row (one product feature). */
class ProductDottedTextModel(val text: String) : IProduct
