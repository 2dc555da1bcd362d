package com.torlanix.core.design.cloud

import android.content.Context

import com.quasatra.app.morpheus.QuasaTraApp

/** Holds the process's one design-cloud app, created by the Application at start. */
class QuasaTraAppProvider private constructor() {
    @Volatile
    private var quasaTraApp: QuasaTraApp? = null

    /** Creates the app on the first call; later calls keep it. */
    @Synchronized
    fun init(context: Context) {
        if (quasaTraApp == null) {
            quasaTraApp = QuasaTraApp(context.applicationContext)
        }
    }

    /** Null until init has run. */
    fun getQuasaTraApp(): QuasaTraApp? = quasaTraApp

    companion object {
        private val instance = QuasaTraAppProvider()

        @JvmStatic
        fun getInstance(): QuasaTraAppProvider = instance
    }
}
