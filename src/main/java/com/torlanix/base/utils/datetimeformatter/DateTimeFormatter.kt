package com.torlanix.base.utils.datetimeformatter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateTimeFormatter {
    /** The date of [timeMillis] as yyyy/MM/dd. */
    @JvmStatic
    fun format(timeMillis: Long): CharSequence = SimpleDateFormat("yyyy/MM/dd", Locale.US).format(Date(timeMillis))

    /** The same date text as [format]. */
    @JvmStatic
    fun from(timeMillis: Long): CharSequence = format(timeMillis)

    /** The period from [start] to [end] as "yyyy/MM/dd - yyyy/MM/dd". */
    @JvmStatic
    fun createPeriodFormatter(start: Long, end: Long): PeriodFormatter = PeriodFormatter(start, end)

    class PeriodFormatter(private val start: Long, private val end: Long) {
        fun format(): CharSequence = "${format(start)} - ${format(end)}"
    }
}
