package com.torlanix.product

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The pay and delivery ways of a sale page, one a line. */
class ProductDeliveryLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun bindData(ways: List<String>) {
        text = ways.joinToString("\n")
    }
}
