package com.torlanix.base.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens the dialer with [phone] (separators such as "(02)" are kept; the dialer ignores them). */
class PhoneCallNavigator(private val phone: CharSequence) {
    fun navigate(context: Context?) {
        context ?: return
        try {
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone.toString()))))
        } catch (e: ActivityNotFoundException) {
            ContextUtils.showToast(context, phone.toString())
        }
    }
}
