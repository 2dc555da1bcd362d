package com.torlanix.module.shoppingcart.ui.checksalepage.couponselector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/** The e-coupons usable on the cart; the stand-in shop's cart offers none, so it says so. */
class CouponSelectorFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = "No coupons for this cart" }

    companion object {
        fun newInstance() = CouponSelectorFragment()
    }
}
