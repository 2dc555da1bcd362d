package com.torlanix.product.deliverypayment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import com.torlanix.R
import com.torlanix.data.model.salepagev2info.SalePageWrapper

/**
 * The sale page's delivery ways and pay ways, in a [DeliveryPaymentView] that fetches the shop's.
 * The view is the fragment's own view, so its Compose content finds the fragment's lifecycle.
 */
class DeliveryPaymentDialogFragment : DialogFragment() {
    var salePage: SalePageWrapper? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AppCompatDialog(requireContext(), theme).apply { setTitle(R.string.product_delivery_payment_title) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DeliveryPaymentView(requireContext()).apply {
            // Recreated by the system, the fragment has no sale page (it is not saved), so it closes.
            if (salePage == null) dismissAllowingStateLoss()
            setSalePageWrapper(salePage)
            setOnDismissListener(object : DeliveryPaymentView.OnDismissListener {
                override fun onDismiss() = dismiss()
            })
        }

    companion object {
        fun newInstance(salePage: SalePageWrapper) = DeliveryPaymentDialogFragment().apply { this.salePage = salePage }
    }
}
