package com.torlanix.settings

import android.content.Context

/** The member's settings kept on the device. */
class NySetting(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.settings", Context.MODE_PRIVATE)

    /** The member's id in the shop's outer (CRM) system; empty when unknown. */
    val outerId: String get() = prefs.getString("outerId", "") ?: ""

    /** The member's e-invoice carrier (mobile barcode); empty when none is set. */
    val invoiceCarrier: String get() = prefs.getString("invoiceCarrier", "") ?: ""

    /** The employee the member was referred by. */
    fun saveEmployeeId(employeeId: String) = prefs.edit().putString("employeeId", employeeId).apply()

    fun saveEmployeeName(employeeName: String) = prefs.edit().putString("employeeName", employeeName).apply()

    val employeeId: String get() = prefs.getString("employeeId", "") ?: ""

    val employeeName: String get() = prefs.getString("employeeName", "") ?: ""
}
