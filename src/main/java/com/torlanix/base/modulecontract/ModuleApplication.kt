package com.torlanix.base.modulecontract

import android.content.Context

/** A module the app finds at start through ServiceLoader (META-INF/services) and starts with [init]. */
interface ModuleApplication {
    fun init(context: Context)
}
