package com.torlanix.nineyirouter.routeargs

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kotlinx.parcelize.Parcelize
import kotlin.reflect.KClass

/** A screen's arguments: the class has toBundle() and a companion fromBundle(Bundle). */
interface RouteDeclareArgs

/**
 * One argument a route takes from a URL path: [key] in the bundle, [type] "Int", "Long",
 * "Boolean" or "String", and an optional [defaultValue] in text form.
 */
@Parcelize
data class RouteArgument(val key: String, val type: String = "String", val defaultValue: String? = null) : Parcelable {
    /** Puts [value] converted to [type]; a value that does not convert is left out. */
    fun putValue(bundle: Bundle, value: String?) {
        value ?: return
        when (type) {
            "Int" -> value.toIntOrNull()?.let { bundle.putInt(key, it) }
            "Long" -> value.toLongOrNull()?.let { bundle.putLong(key, it) }
            "Boolean" -> value.toBooleanStrictOrNull()?.let { bundle.putBoolean(key, it) }
            else -> bundle.putString(key, value)
        }
    }

    fun putDefault(bundle: Bundle) = putValue(bundle, defaultValue)
}

/** Reads an argument that must be there; a missing one throws IllegalArgumentException. */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Bundle.getRouteArg(type: Class<T>, key: String): T =
    (get(key) ?: throw IllegalArgumentException("route argument $key (${type.simpleName}) is missing")) as T

@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Bundle.getRouteArgOrNull(type: Class<T>, key: String): T? = get(key) as T?

/** Writes [value] under [key]; a null value is left out. */
fun <T> Class<T>.putRouteArg(bundle: Bundle, value: T?, key: String) {
    if (value != null) bundle.putAll(bundleOf(key to value))
}

/** The arguments of type [type], read once from the bundle [bundle] gives, through its fromBundle. */
class RouteArgsLazy<T : Any>(private val type: KClass<T>, private val bundle: () -> Bundle?) : Lazy<T> {
    private var cached: T? = null

    override val value: T
        get() = cached ?: type.java.cast(
            type.java.getMethod("fromBundle", Bundle::class.java).invoke(null, bundle() ?: Bundle()),
        )!!.also { cached = it }

    override fun isInitialized(): Boolean = cached != null
}

inline fun <reified T : Any> Fragment.routeArgs(): RouteArgsLazy<T> = RouteArgsLazy(T::class) { arguments }

inline fun <reified T : Any> Activity.routeArgs(): RouteArgsLazy<T> = RouteArgsLazy(T::class) { intent?.extras }
