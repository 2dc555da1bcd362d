package com.torlanix.customfield.productpage

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The shop's custom fields shown on the product page. */
class ProductPageCustomFieldView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
