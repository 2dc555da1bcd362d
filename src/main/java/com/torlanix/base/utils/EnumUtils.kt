package com.torlanix.base.utils

/** Enum lookups by name. */
object EnumUtils {
    /** The entry named exactly [name], or null for a null or unknown name. */
    @JvmStatic
    fun <T : Enum<T>> fromString(name: String?, entries: Array<T>): T? = entries.firstOrNull { it.name == name }
}
