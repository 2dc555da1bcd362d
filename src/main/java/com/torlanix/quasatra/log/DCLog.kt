@file:JvmName("DCLogKt")

package com.torlanix.quasatra.log

import com.quasatra.app.morpheus.debug.DebugInfo
import com.quasatra.app.morpheus.report.ReportData
import com.torlanix.base.agatha.AppProxyLogger
import com.torlanix.core.model.agatha.AgathaEventData

/** Carries a design-cloud log line so Crashlytics records it as a non-fatal report. */
class DCLogException(message: String) : Exception(message)

fun debugInfoToLog(debugInfo: DebugInfo): String = "[QuasaTra debug] ${debugInfo.message} ${debugInfo.data}"

fun reportDataToLog(reportData: ReportData): String = "[QuasaTra report] ${reportData.message} ${reportData.info.data}"

fun logDebugInfo(logger: AppProxyLogger, debugInfo: DebugInfo) {
    logger.logEvents(toEvents("dcDebug", debugInfo.message, debugInfo.data))
}

fun logReportData(logger: AppProxyLogger, reportData: ReportData) {
    logger.logEvents(toEvents("dcReport", reportData.message, reportData.info.data))
}

/** One event for the message, then one per detail entry. */
private fun toEvents(key: String, message: String, data: Map<String, String>): List<AgathaEventData> =
    listOf(AgathaEventData.create(key, message)) + data.map { (name, value) -> AgathaEventData.create(name, value) }
