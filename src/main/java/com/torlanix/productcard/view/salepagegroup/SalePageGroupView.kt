package com.torlanix.productcard.view.salepagegroup

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The sale page's group (its sibling sale pages), shown on the product page. */
class SalePageGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
