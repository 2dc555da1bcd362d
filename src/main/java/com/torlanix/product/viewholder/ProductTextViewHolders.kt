package com.torlanix.product.viewholder

import android.view.View
import android.widget.TextView
import com.torlanix.base.views.multiadapter.MultiViewHolder
import com.torlanix.product.model.ProductDottedTextModel
import com.torlanix.product.model.ProductSimpleBoldHeaderModel

/** A bold section title; the layout's root is the TextView. */
class ProductSimpleBoldHeaderViewHolder(itemView: View) : MultiViewHolder<ProductSimpleBoldHeaderModel>(itemView) {
    override fun bind2(element: ProductSimpleBoldHeaderModel, position: Int) {
        (itemView as TextView).text = element.title
    }
}

/** A bulleted feature line; the layout's root is the TextView. */
class ProductDottedTextViewHolder(itemView: View) : MultiViewHolder<ProductDottedTextModel>(itemView) {
    override fun bind2(element: ProductDottedTextModel, position: Int) {
        (itemView as TextView).text = "\u2022 " + element.text
    }
}
