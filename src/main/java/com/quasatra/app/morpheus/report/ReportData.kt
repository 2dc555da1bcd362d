package com.quasatra.app.morpheus.report

/** An error the engine reports to the host app, e.g. a failed JMESPath evaluation. */
data class ReportData(
    val message: String,
    val info: ReportDataInfo = ReportDataInfo(),
)

data class ReportDataInfo(
    val data: Map<String, String> = emptyMap(),
)
