package com.torlanix.product.deliverypayment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.torlanix.R
import com.torlanix.data.model.salepagev2info.SalePageWrapper

/** The sale page's pay and delivery ways, one a line. */
class DeliveryPaymentDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.product_delivery_payment_title)
            .setMessage(requireArguments().getStringArrayList(WAYS).orEmpty().joinToString("\n"))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        private const val WAYS = "com.torlanix.product.deliverypayment.ways"

        fun newInstance(salePage: SalePageWrapper) = DeliveryPaymentDialogFragment().apply {
            arguments = Bundle().apply { putStringArrayList(WAYS, ArrayList(salePage.payProfileTypeList)) }
        }
    }
}
