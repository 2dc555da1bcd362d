package com.torlanix.utils

import android.content.Context
import com.torlanix.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A sale page's coming-soon settings (times are epoch milliseconds). */
data class ComingSoonInfo(
    val sellingStartDateTime: Long,
    val listingStartDateTime: Long,
    val isShowSellingStartDateTime: Boolean,
    val isComingSoon: Boolean,
)

/** Coming soon: the page has coming soon on and its selling has not started yet. */
@Suppress("UNUSED_PARAMETER")
fun ComingSoonInfo.isComingSoon(context: Context): Boolean = isComingSoon && System.currentTimeMillis() < sellingStartDateTime

/** "On sale 12/24 10:00" when the start is to be shown (without the time on home cards), else "Coming soon". */
fun getComingSoonText(context: Context, sellingStartDateTime: Long, isShowSellingStartDateTime: Boolean, isForHome: Boolean): String =
    if (isShowSellingStartDateTime) {
        val date = SimpleDateFormat(if (isForHome) "M/d" else "M/d HH:mm", Locale.getDefault()).format(Date(sellingStartDateTime))
        context.getString(R.string.product_card_selling_start, date)
    } else {
        context.getString(R.string.product_card_coming_soon)
    }
