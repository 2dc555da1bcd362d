package com.torlanix.module.shoppingcart.ui.checksalepage.giftselector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/** The gifts a cart promotion lets the member pick; the stand-in shop has no gift promotions, so it says so. */
class GiftSelectorFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = "No gifts to choose for promotion ${arguments?.getInt(ARG_ID)}" }

    companion object {
        private const val ARG_ID = "promotionEngineId"

        fun newInstance(promotionEngineId: Int) = GiftSelectorFragment().apply { arguments = Bundle().apply { putInt(ARG_ID, promotionEngineId) } }
    }
}
