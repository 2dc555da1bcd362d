/*
 * Holds a registered route's fixed settings plus the argument and interceptor lists collected
 * during registration, and builds a RouteMeta from them through toRouteMeta. Registration code
 * adds arguments and interceptors, may attach parent info and fills defaultArgs through
 * putDefaultArgs. These steps come before toRouteMeta, which picks up parentTransInfo as it is set
 * at that moment.
 */
package com.torlanix.nineyirouter

import android.os.Bundle
import androidx.annotation.IdRes
import com.torlanix.nineyirouter.airport.RouteType
import com.torlanix.nineyirouter.routeargs.RouteArgument

/**
 * Route meta data class
 *
 *
 * It keeps a [RouteType] and destination class
 */
class RouteStored(
    val key: String,
    val type: RouteType,
    val name: String,
    @IdRes val id: Int,
    val flags: Int?,
    val enterAnim: Int = -1,
    val exitAnim: Int = -1,
    val defaultArgs: Bundle = Bundle()
) {

    val arguments: MutableList<RouteArgument> = mutableListOf()
    val interceptors: MutableList<String> = mutableListOf()
    var parentTransInfo: ParentRouteTransInfo? = null

    fun addArgument(argument: RouteArgument) {
        arguments.add(argument)
    }

    fun addInterceptor(interceptor: String) {
        interceptors.add(interceptor)
    }

    /**
     * Only fragment routes get parent info; other types return with nothing changed. A new
     * ParentRouteTransInfo keyed by upperKey receives the default of the argument that createArg
     * builds, when createArg and its result are non-null, and it replaces any earlier one.
     */
    fun attachParentInfo(upperKey: String, createArg: (() -> RouteArgument?)?) {
        if (type != RouteType.FRAGMENT) return

        val parentTransInfo = ParentRouteTransInfo(upperKey)
        createArg?.invoke()?.putDefault(parentTransInfo.args)
        this.parentTransInfo = parentTransInfo
    }

    /**
     * Equality covers the constructor values only; arguments, interceptors and parentTransInfo are
     * ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RouteStored) return false

        if (this.key != other.key) return false
        if (this.type != other.type) return false
        if (this.name != other.name) return false
        if (this.id != other.id) return false
        if (this.flags != other.flags) return false
        if (this.enterAnim != other.enterAnim) return false
        if (this.exitAnim != other.exitAnim) return false
        if (this.defaultArgs != other.defaultArgs) return false

        return true
    }

    /**
     * Runs the block with defaultArgs as its receiver, so its put calls write straight into the
     * stored defaults.
     */
    inline fun putDefaultArgs(putIn: Bundle.() -> Unit) = defaultArgs.run(putIn)

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + (flags?.hashCode() ?: 0)
        result = 31 * result + enterAnim.hashCode()
        result = 31 * result + exitAnim.hashCode()
        result = 31 * result + defaultArgs.hashCode()
        return result
    }

    override fun toString(): String {
        return "RouteStored(" +
            "key=$key, " +
            "type=$type, " +
            "name=$name, " +
            "id=$id, " +
            "flags=$flags, " +
            "enterAnim=$enterAnim, " +
            "exitAnim=$exitAnim, " +
            "defaultArgs=$defaultArgs" +
            ")"
    }

    /**
     *
     * @return RouteMeta
     */
    fun toRouteMeta(): RouteMeta {
        // A new Bundle for each call, so configure writing into the meta's args leaves defaultArgs
        // unchanged for later navigations.
        val args = Bundle().apply { putAll(defaultArgs) }
        return RouteMeta(
            key = key,
            type = type,
            name = name,
            id = id,
            args = args,
            destInterceptors = interceptors,
            argsRequired = arguments,
            parentTransInfo = parentTransInfo
        ).also {
            // The stored flags value becomes the meta's requestCode, and null stays null.
            it.requestCode = flags
            it.enterAnim = enterAnim
            it.exitAnim = exitAnim
        }
    }
}
