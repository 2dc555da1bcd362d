/*
 * Builds a vertical list of the member's e-coupons for the current shop and fills it from a
 * coroutine in the view's lifecycle scope. Tapping a coupon row passes that coupon's slave id to
 * ShoppingCartDataManager.selectECoupon and then pops the back stack. A failed fetch shows the
 * same "none" row as an empty one, but cancellation is still passed on, so the coroutine ends with
 * the view.
 */
package com.torlanix.module.shoppingcart.ui.checksalepage.couponselector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.torlanix.base.utils.price.PriceFormatHelper
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.module.shoppingcart.R
import com.torlanix.module.shoppingcart.ui.ShoppingCartDataManager
import com.torlanix.retrofit.shoppingcart.NyShoppingCartApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** The member's e-coupons that the cart can use; the one tapped is chosen for the cart, and the cart page shows again. */
class CouponSelectorFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The list is returned empty right away, and rows are added later when the fetch inside
        // the launch completes.
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        viewLifecycleOwner.lifecycleScope.launch {
            // runCatching catches every Throwable, including CancellationException. Rethrowing it
            // lets the launch end when the view is destroyed instead of going on to add rows. Any
            // other failure becomes an empty list, which leads to the "none" row below.
            val coupons = runCatching { NyShoppingCartApiClient.getECouponList(NyConfigV2.getShopId()) }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
            if (coupons.isEmpty()) list.addView(row(getString(R.string.shoppingcart_coupon_none)))
            coupons.forEach { coupon ->
                list.addView(row(getString(R.string.shoppingcart_coupon_item, coupon.name, PriceFormatHelper.parse(coupon.discountPrice).format())).apply {
                    setOnClickListener {
                        // The coupon is selected before the pop, so the selection is already made
                        // when this fragment leaves the back stack.
                        ShoppingCartDataManager.selectECoupon(coupon.eCouponSlaveId)
                        parentFragmentManager.popBackStack()
                    }
                })
            }
        }
        return list
    }

    /**
     * Builds both the "none" message row and each coupon row. It is only called inside the
     * coroutine, which runs while the view is alive, so requireContext has a context there.
     */
    private fun row(text: String) = TextView(requireContext()).apply {
        this.text = text
        setPadding(24, 24, 24, 24)
    }

    companion object {
        fun newInstance() = CouponSelectorFragment()
    }
}
