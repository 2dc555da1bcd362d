package com.torlanix.search.result.orderv2

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlanix.R
import com.torlanix.base.enumator.IOrderByEnum
import com.torlanix.category.OrderByEnum
import com.torlanix.category.OrderListItemClickListener
import com.torlanix.category.SearchOrderByEnum

/**
 * The sort-order sheet. [listType] says which orders it offers: 0 a category list (its curator
 * order only when [isCuratorable]), 1 search results, 2 a tag list (no curator order). A tap
 * passes the order to the listener and closes the sheet; the selected order is shown bold.
 * It is not itself a Fragment: callers build and show it inside their own scope
 * (`OrderBottomSheetDialogFragment(...).apply { show(childFragmentManager, tag) }`), where the
 * names must stay the caller's; [show] adds its [Sheet].
 */
class OrderBottomSheetDialogFragment(private val listType: Int = 0, private val isCuratorable: Boolean = false) {

    private var listener: OrderListItemClickListener? = null
    private var selectedOrderType: String? = null
    private val sheet = Sheet().also { it.owner = this }

    fun setOnOrderItemClickListener(listener: OrderListItemClickListener) {
        this.listener = listener
    }

    fun setSelectedOrderType(orderType: String?) {
        selectedOrderType = orderType
        sheet.showSelection()
    }

    fun getOrders(): List<IOrderByEnum> = when (listType) {
        1 -> SearchOrderByEnum.entries.filterIsInstance<IOrderByEnum>()
        else -> OrderByEnum.entries.filter { it != OrderByEnum.CURATOR || (listType == 0 && isCuratorable) }
    }

    fun show(manager: FragmentManager, tag: String?) = sheet.show(manager, tag)

    /** The bottom sheet itself: a title and a row per order. */
    class Sheet : BottomSheetDialogFragment() {
        internal var owner: OrderBottomSheetDialogFragment? = null
        private var rows: LinearLayout? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val layout = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
            // Recreated by the system, the sheet has lost its owner (orders and listener), so it closes.
            if (owner == null) dismissAllowingStateLoss()
            layout.addView(TextView(inflater.context).apply { setText(R.string.order_by_title); setPadding(32, 32, 32, 16) })
            owner?.getOrders()?.forEach { order ->
                layout.addView(TextView(inflater.context).apply {
                    tag = order.orderType
                    setText(order.resourceId)
                    setPadding(32, 24, 32, 24)
                    setOnClickListener {
                        owner?.listener?.onOrderItemClick(order)
                        dismiss()
                    }
                })
            }
            rows = layout
            showSelection()
            return layout
        }

        internal fun showSelection() {
            val layout = rows ?: return
            for (i in 1 until layout.childCount) {
                val row = layout.getChildAt(i) as TextView
                row.setTypeface(null, if (row.tag == owner?.selectedOrderType) Typeface.BOLD else Typeface.NORMAL)
            }
        }
    }
}
