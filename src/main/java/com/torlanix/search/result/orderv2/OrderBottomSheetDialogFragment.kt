package com.torlanix.search.result.orderv2

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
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
 */
class OrderBottomSheetDialogFragment(private val listType: Int = 0, private val isCuratorable: Boolean = false) :
    BottomSheetDialogFragment() {

    private var listener: OrderListItemClickListener? = null
    private var selectedOrderType: String? = null
    private var rows: LinearLayout? = null

    fun setOnOrderItemClickListener(listener: OrderListItemClickListener) {
        this.listener = listener
    }

    fun setOnOrderSelectedListener(listener: OrderListItemClickListener) = setOnOrderItemClickListener(listener)

    fun setSelectedOrderType(orderType: String?) {
        selectedOrderType = orderType
        rows?.let { showSelection(it) }
    }

    fun setSelectedOrderBy(orderBy: IOrderByEnum?) = setSelectedOrderType(orderBy?.orderType)

    fun getOrders(): List<IOrderByEnum> = when (listType) {
        1 -> SearchOrderByEnum.entries.filterIsInstance<IOrderByEnum>()
        else -> OrderByEnum.entries.filter { it != OrderByEnum.CURATOR || (listType == 0 && isCuratorable) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(TextView(inflater.context).apply { setText(R.string.order_by_title); setPadding(32, 32, 32, 16) })
        getOrders().forEach { order ->
            layout.addView(TextView(inflater.context).apply {
                tag = order.orderType
                setText(order.resourceId)
                setPadding(32, 24, 32, 24)
                setOnClickListener {
                    listener?.onOrderItemClick(order)
                    dismiss()
                }
            })
        }
        rows = layout
        showSelection(layout)
        return layout
    }

    private fun showSelection(layout: LinearLayout) {
        for (i in 1 until layout.childCount) {
            val row = layout.getChildAt(i) as TextView
            row.setTypeface(null, if (row.tag == selectedOrderType) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
