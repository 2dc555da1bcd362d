package com.quasatra.app.morpheus.machine

import com.quasatra.app.morpheus.core.AppGlobal

/** What every machine of the engine knows: its key, its app and the key of the machine that made it. */
interface ContextBase {
    val id: String
    val appGlobal: AppGlobal
    val parent: String?
}
