package com.torlanix.base.utils.datetimeformatter

import java.util.Calendar

object TimeUtils {
    /** True when the time (epoch ms) falls on a day before today, in the device's time zone. */
    @JvmStatic
    fun isBeforeToday(timeMillis: Long): Boolean {
        val startOfToday = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return timeMillis < startOfToday.timeInMillis
    }

    /** True when now falls between [start] and [end] (epoch ms). */
    @JvmStatic
    fun isInTimeRange(start: Long, end: Long): Boolean = System.currentTimeMillis() in start..end
}
