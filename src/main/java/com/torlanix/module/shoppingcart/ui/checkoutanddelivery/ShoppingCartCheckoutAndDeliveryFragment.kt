package com.torlanix.module.shoppingcart.ui.checkoutanddelivery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.module.shoppingcart.R
import com.torlanix.module.shoppingcart.ui.IAbsShoppingCart
import com.torlanix.module.shoppingcart.ui.ShoppingCartDataManager
import com.torlanix.module.shoppingcart.ui.payready.TaiwanPayReadyFragment
import com.torlanix.base.utils.navigator.FragmentNavigator

/**
 * Checkout and delivery: the cart's fee summary (SummaryLayout) as the server computed it, and checking out. The order is placed by
 * the server from the cart it holds; the answer's message is the order code, whose pay page opens next.
 */
class ShoppingCartCheckoutAndDeliveryFragment : RetrofitActionBarFragment() {
    private val repository = ShoppingCartCheckoutAndDeliveryRepository(ShoppingCartDataManager)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        repository.setDelegate(activity as? IAbsShoppingCart)
        val summary = SummaryLayout(context).apply { repository.getShoppingCart().shoppingCartData?.let { setup(it) } }
        val result = TextView(context).apply { setPadding(24, 24, 24, 24) }
        val checkout = Button(context).apply { setText(R.string.shoppingcart_checkout) }
        checkout.setOnClickListener {
            checkout.isEnabled = false
            addDisposable(repository.fetchCheckoutReturnCode().subscribe({ code ->
                result.text = if (code.ReturnCode == "API0001") getString(R.string.shoppingcart_checkout_done, code.Message) else code.Message
                ShoppingCartCountHelper.refreshCount(null)
                // A placed order goes on to its pay page (J36).
                if (code.ReturnCode == "API0001") FragmentNavigator.create().replace().addToBackStack().setContainerId(R.id.shoppingcart_content_frame)
                    .setFragment(TaiwanPayReadyFragment.newInstance(code.Message.orEmpty())).navigate(activity)
            }, { e ->
                checkout.isEnabled = true
                result.text = e.message
            }))
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(summary)
            addView(checkout)
            addView(result)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = ShoppingCartCheckoutAndDeliveryFragment()
    }
}
