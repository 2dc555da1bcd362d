/*
 * Shows the cards passed to newInstance as a vertical list of text rows, one per card, and reports
 * a tapped card's number through the callback given by setListener. The cards travel in the
 * fragment arguments, so they survive recreation, while the callback lives only in a field.
 */
package com.torlanix.memberzone.v2.loyaltypoint.switchcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlanix.R
import com.torlanix.memberzone.v2.loyaltypoint.MemberCardWrapper

/** Lists the member's cards; tapping one gives its card number to the listener. */
class SwitchCardBottomSheet : BottomSheetDialogFragment() {
    private var listener: ((String) -> Unit)? = null

    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val cards = requireArguments().getSerializable(ARG_CARDS) as ArrayList<MemberCardWrapper>
        val padding = resources.getDimensionPixelSize(R.dimen.loyalty_switch_card_padding)
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            cards.forEach { card ->
                addView(TextView(context).apply {
                    text = "${card.cardName} ${card.cardNo.orEmpty()}" + if (card.isSelected) " ✓" else ""
                    setPadding(padding, padding, padding, padding)
                    // A card without a number shows only its name and ignores taps. The sheet does
                    // not close itself after a tap.
                    setOnClickListener { card.cardNo?.let { listener?.invoke(it) } }
                })
            }
        }
    }

    companion object {
        private const val ARG_CARDS = "com.torlanix.switchcard.cards"

        fun newInstance(cardList: List<MemberCardWrapper>) =
            SwitchCardBottomSheet().apply { arguments = bundleOf(ARG_CARDS to ArrayList(cardList)) }
    }
}
