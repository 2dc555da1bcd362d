package com.torlanix.product.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The product page's price block (price and suggested price). */
class ProductPriceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
