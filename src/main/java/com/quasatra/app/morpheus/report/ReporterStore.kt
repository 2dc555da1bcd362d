package com.quasatra.app.morpheus.report

/** Receives the engine's error reports. */
fun interface Reporter {
    fun report(data: ReportData)
}

/** The reporter the host app bound (QuasaTraApp.reporter); null drops reports. */
object ReporterStore {
    var reporter: Reporter? = null
}
