package com.quasatra.app.morpheus.misc.serializetion

import com.quasatra.app.morpheus.ObjectPath

import kotlinx.serialization.json.JsonElement

/** One dependency of a page definition (component, template or processor), by its id in the page's deps. */
interface Dep

fun Map<String, Dep>.getDep(id: String): Dep? = this[id]

/** An event payload value (JSON element, text, number, map, list) as JSON. */
fun Any?.toJsonElement(): JsonElement = ObjectPath.toJson(this)
