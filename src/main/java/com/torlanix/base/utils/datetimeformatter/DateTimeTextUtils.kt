package com.torlanix.base.utils.datetimeformatter

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateTimeTextUtils {
    /** "start ~ end" (epoch ms), dates with or without the time, then the extra text if any. */
    @JvmStatic
    fun getTimeBetweenText(context: Context, start: Long, end: Long, extraText: String, withTime: Boolean): String {
        val format = SimpleDateFormat(if (withTime) "yyyy/MM/dd HH:mm" else "yyyy/MM/dd", Locale.getDefault())
        val text = format.format(Date(start)) + " ~ " + format.format(Date(end))
        return if (extraText.isEmpty()) text else "$text $extraText"
    }
}
