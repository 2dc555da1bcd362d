package com.torlanix.base.modulecontract

import android.content.Context
import com.torlanix.base.modulecontract.login.ILoginManager
import com.torlanix.base.modulecontract.login.LoginApplication
import com.torlanix.nineyirouter.CustomRouteAtlas
import java.util.ServiceLoader

/** Hands out the app's modules to code that cannot reference them directly. */
class ModuleProvider private constructor() {
    private var modules: List<ModuleApplication> = emptyList()

    /** Finds the module applications (META-INF/services) and starts each; TorlaNixApp calls this at start. */
    fun init(context: Context) {
        modules = ServiceLoader.load(ModuleApplication::class.java, ModuleApplication::class.java.classLoader).toList()
        modules.forEach { it.init(context) }
    }

    /** The routes the modules bring. */
    fun getRouteAtlases(): List<CustomRouteAtlas> = modules.filterIsInstance<RouteAtlasProvider>().map { it.getRouteAtlas() }

    /** The login module's manager (the name the launch and the cart call it by). */
    fun getLoginModule(): ILoginManager = loginManager

    val loginManager: ILoginManager get() = getLoginApplication()!!.getLoginManager2()

    companion object {
        private val instance = ModuleProvider()

        @JvmStatic
        fun getInstance(): ModuleProvider = instance

        @JvmStatic
        fun getLoginApplication(): LoginApplication? = instance.modules.filterIsInstance<LoginApplication>().firstOrNull()

        /** A brand's own web-view settings, when a module supplies them; none does in this app. */
        @JvmStatic
        fun getBrandCustomWebViewConfig(): Any? = null
    }
}
