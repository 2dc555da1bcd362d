package com.torlanix.core.design.cloud

import android.content.Context

import com.quasatra.app.morpheus.QuasaTraApp
import com.torlanix.core.design.cloud.domain.preinit.DCInitInfo
import com.torlanix.core.design.cloud.domain.preinit.DCPreInitStore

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

    /** The app, for screens opened after launch; throws if init has not run. */
    val dcApp: QuasaTraApp
        get() = checkNotNull(quasaTraApp) { "QuasaTraAppProvider.init has not run" }

    /** The design-cloud config fetched at launch; null until fetched, or when the shop has none. */
    val dcInitInfo: DCInitInfo?
        get() = DCPreInitStore.initInfo

    /**
     * True when this process has not run the launch's design-cloud fetch, e.g. when Android
     * restored the main screen after killing the process: the welcome page must run again.
     */
    val isRouteToDCWelcomePage: Boolean
        get() = !DCPreInitStore.isFetched

    companion object {
        private val instance = QuasaTraAppProvider()

        @JvmStatic
        fun getInstance(): QuasaTraAppProvider = instance
    }
}
