/*
 * Describes one resolved navigation target and hands it to the router engine. Its constructor
 * values are what gets parcelled, compared in equals and mixed into hashCode. The body properties
 * (routeInfo, enabled, context, requestCode, animations) are per-navigation state that Parcelize
 * does not write. A typical flow merges extras with configure, fills path arguments with
 * bindPathArgs, then calls navigate.
 */
package com.torlanix.nineyirouter

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.annotation.IdRes
import com.torlanix.nineyirouter.airport.RouteType
import com.torlanix.nineyirouter.routeargs.RouteArgument
import com.torlanix.nineyirouter.utils.UrlPathHelper
import kotlinx.parcelize.Parcelize
import java.util.regex.Matcher

@Parcelize
class RouteMeta(
    val key: String,
    val type: RouteType,
    val name: String,
    @IdRes val id: Int = 0,
    val args: Bundle = Bundle(),
    val destInterceptors: List<String> = listOf(),
    val argsRequired: List<RouteArgument> = listOf(),
    val parentTransInfo: ParentRouteTransInfo? = null,
) : Parcelable {

    /**
     * Builder state for configure; only its args reach this meta, and only while configure runs.
     */
    val routeInfo: RouteInfo = RouteInfo()

    var enabled: Boolean = false

    /**
     * Runs the lambda on routeInfo, then copies any args it set into args, so a key set there
     * overwrites the same key already present; returns this for chaining.
     */
    fun configure(lambda: RouteInfo.() -> Unit): RouteMeta {
        routeInfo.lambda()
        val configuredArgs = routeInfo.args
        if (configuredArgs != null) {
            args.putAll(configuredArgs)
        }
        return this
    }

    /** Callers' names for configure, name, key and isUnknownType(). */
    fun withInfo(lambda: RouteInfo.() -> Unit): RouteMeta = configure(lambda)
    val routeName: String get() = name
    val routeKey: String get() = key
    @get:JvmName("getIsUnknownType")
    val isUnknownType: Boolean get() = isUnknownType()

    @JvmOverloads
    fun navigate(context: Context?, callback: RoutingCallback? = null) {
        // Errors from the engine lookup or the navigation are logged and swallowed, so a call made
        // before the engine is started does nothing instead of throwing.
        try {
            val routerEngine: NyRouterEngine = NyRouterEngine.getInstance()
            routerEngine.navigate(context, this, callback)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("RouteMeta", "message = " + e.message, e)
            Log.e("RouteMeta", "engine may not be started yet")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RouteMeta) return false

        if (this.key != other.key) return false
        if (this.type != other.type) return false
        if (this.name != other.name) return false
        if (this.id != other.id) return false
        if (!bundleEquals(this.args, other.args)) return false
        if (this.destInterceptors != other.destInterceptors) return false
        if (this.argsRequired != other.argsRequired) return false
        if (this.parentTransInfo != other.parentTransInfo) return false

        return true
    }

    @Suppress("DEPRECATION")
    private fun bundleEquals(a: Bundle, b: Bundle): Boolean {
        if (a.keySet() != b.keySet()) return false
        return a.keySet().all { k ->
            val x = a.get(k)
            val y = b.get(k)
            if (x is Bundle && y is Bundle) bundleEquals(x, y) else x == y
        }
    }

    /**
     * Fills each required argument from the regex group of the same name, but only when the bundle
     * lacks that key, so values already supplied win: with bundle {id=5} and path group id=7, id
     * stays 5. The same bundle is mutated and returned.
     */
    fun bindPathArgs(matcherGroup: Matcher, bundle: Bundle): Bundle {
        argsRequired.forEach { requiredArg ->
            val key = requiredArg.key

            if (!bundle.containsKey(key)) { // 優先權沒命中 appScheme bundle key
                val pathValue = UrlPathHelper.findGroupValue(matcherGroup, key)
                requiredArg.putValue(bundle, pathValue)
            }
        }
        return bundle
    }

    override fun hashCode(): Int {
        var result = this.key.hashCode()
        result = 31 * result + this.type.hashCode()
        result = 31 * result + this.name.hashCode()
        result = 31 * result + this.id.hashCode()
        // Only the key set of args is hashed, which keeps hashes consistent with bundleEquals;
        // metas whose args differ only in values are unequal but share a hash.
        result = 31 * result + this.args.keySet().hashCode()
        result = 31 * result + this.destInterceptors.hashCode()
        result = 31 * result + this.argsRequired.hashCode()
        result = 31 * result + (this.parentTransInfo?.hashCode() ?: 0)
        return result
    }

    @Throws(ClassNotFoundException::class)
    fun loadTargetClass(): Class<*> {
        return Class.forName(name)
    }

    fun isUnknownType(): Boolean {
        return type === RouteType.UNKNOWN
    }

    fun hasParentTransInfo(): Boolean {
        return parentTransInfo != null
    }

    override fun toString(): String {
        return "RouteMeta(" +
            "key=$key, " +
            "type=$type, " +
            "name=$name, " +
            "id=$id, " +
            "args=$args, " +
            "destInterceptors=$destInterceptors, " +
            "argsRequired=$argsRequired, " +
            "parentTransInfo=$parentTransInfo" +
            ")"
    }

    lateinit var context: Context

    var requestCode: Int? = null

    /**
     * Defaults to -1, the same default RouteStored uses; toRouteMeta overwrites it.
     */
    var enterAnim: Int = -1

    var exitAnim: Int = -1
}
