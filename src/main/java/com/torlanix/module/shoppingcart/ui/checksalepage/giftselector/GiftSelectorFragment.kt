/*
 * Lists the gifts of one reached promotion, named by the Int id in the fragment's arguments. It
 * fetches the promotion response for the cart held by ShoppingCartDataManager and keeps only that
 * promotion's gifts. Tapping a gift passes the promotion id and gift to selectGift, then pops the
 * back stack. The fetch's subscription goes into disposables and is cleared in onDestroyView. An
 * error, an unknown promotion and a promotion without gifts all show the single "none" row.
 */
package com.torlanix.module.shoppingcart.ui.checksalepage.giftselector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.module.shoppingcart.R
import com.torlanix.module.shoppingcart.ui.ShoppingCartDataManager
import com.torlanix.module.shoppingcart.ui.checksalepage.ShoppingCartCheckSalePageRepo

/** The gifts a reached cart promotion lets the member pick; the one tapped is chosen for the cart, and the cart page shows again. */
class GiftSelectorFragment : Fragment() {
    private val disposables = CompositeDisposableHelper()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        // The id is stored as Int but compared with the response's Long promotionId, so it is
        // widened here: 42 becomes 42L. requireArguments throws when there are no arguments, and
        // getInt gives 0 for a missing key.
        val promotionId = requireArguments().getInt(ARG_ID).toLong()
        // The cart may be null, and then null cart data is what gets passed to
        // fetchPromotionResponse. The second lambda handles a failed fetch with the "none" row.
        disposables.add(ShoppingCartCheckSalePageRepo().fetchPromotionResponse(ShoppingCartDataManager.getShoppingCart()?.shoppingCartData).subscribe({ response ->
            val gifts = response.data.reachedPromotionList.firstOrNull { it.promotionId == promotionId }?.gifts.orEmpty()
            // Reached when no reached promotion has this id, or when its gifts are null; orEmpty
            // turns both into an empty list.
            if (gifts.isEmpty()) list.addView(row(getString(R.string.shoppingcart_gift_none)))
            gifts.forEach { gift ->
                list.addView(row(gift).apply {
                    setOnClickListener {
                        ShoppingCartDataManager.selectGift(promotionId, gift)
                        parentFragmentManager.popBackStack()
                    }
                })
            }
        }, { list.addView(row(getString(R.string.shoppingcart_gift_none))) }))
        return list
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the add in onCreateView: each created view adds one subscription, and it is
        // cleared when that view is destroyed.
        disposables.clear()
    }

    private fun row(text: String) = TextView(requireContext()).apply {
        this.text = text
        setPadding(24, 24, 24, 24)
    }

    companion object {
        /**
         * The key that newInstance writes and onCreateView reads.
         */
        private const val ARG_ID = "promotionEngineId"

        fun newInstance(promotionEngineId: Int) = GiftSelectorFragment().apply { arguments = Bundle().apply { putInt(ARG_ID, promotionEngineId) } }
    }
}
