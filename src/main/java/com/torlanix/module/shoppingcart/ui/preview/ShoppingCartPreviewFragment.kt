package com.torlanix.module.shoppingcart.ui.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.torlanix.module.shoppingcart.ui.ShoppingCartFlowListener

/** The cart's first page when the preview is on: one button that loads the cart and opens its items. */
class ShoppingCartPreviewFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        Button(inflater.context).apply {
            setText(com.torlanix.R.string.actionbar_title_cart)
            setOnClickListener { (activity as? ShoppingCartFlowListener)?.refreshCart() }
        }

    companion object {
        @JvmStatic
        fun newInstance() = ShoppingCartPreviewFragment()
    }
}
