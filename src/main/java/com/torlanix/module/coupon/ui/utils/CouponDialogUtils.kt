package com.torlanix.module.coupon.ui.utils

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.torlanix.module.coupon.R

/** Dialogs of the coupon screens. */
class CouponDialogUtils {
    fun interface OnExchangeChannelChosen {
        /** [onlineExchange] true for online use, false for use in store. */
        fun onChosen(onlineExchange: Boolean)
    }

    /** Asks to confirm [message] (under [title], when given); OK runs [onConfirm]. */
    fun showConfirmDialog(context: Context, message: String, title: String?, onConfirm: () -> Unit) {
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** Asks where an exchanged coupon will be used: online or in store. */
    fun createExchangeChannelDialog(context: Context, listener: OnExchangeChannelChosen): Dialog =
        AlertDialog.Builder(context)
            .setTitle(R.string.coupon_exchange_channel_title)
            .setItems(arrayOf(context.getString(R.string.coupon_exchange_channel_online), context.getString(R.string.coupon_exchange_channel_offline))) { _, which ->
                listener.onChosen(which == 0)
            }
            .create()
}
