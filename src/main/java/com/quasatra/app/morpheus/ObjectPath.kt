/*
 * Reads and updates an immutable kotlinx.serialization JSON tree by dotted path. Every write goes
 * through update, which walks the segments recursively and rebuilds each object or array on the
 * way back up, so the input tree is never changed. Empty segments are dropped, so "a..b" matches
 * "a.b" and an empty path addresses the root. toJson turns the Kotlin values that writes receive
 * into JSON elements.
 */
package com.quasatra.app.morpheus

import com.quasatra.app.morpheus.misc.serializetion.json

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Reads and writes a JSON tree by dotted path ("shop.news.0.title"); numeric segments index arrays.
 * Writes return a new tree and create missing objects on the way.
 */
object ObjectPath {
    /**
     * The return inside fold leaves get at the first missing child. For example, "a.5" on
     * {"a":[1]} gives JsonNull, as does any key on a primitive.
     */
    fun get(data: JsonElement, path: String): JsonElement =
        segments(path).fold(data) { node, key -> child(node, key) ?: return JsonNull }

    fun set(data: JsonElement, path: String, value: Any): JsonElement = update(data, segments(path)) { toJson(value) }

    fun delete(data: JsonElement, path: String): JsonElement {
        val keys = segments(path)
        // Walks to the parent of the last segment without creating anything, so a missing part
        // returns the tree unchanged. A non-numeric index leaves the array as it is.
        return update(data, keys.dropLast(1), create = false) { parent ->
            when (parent) {
                is JsonObject -> JsonObject(parent - keys.last())
                is JsonArray -> keys.last().toIntOrNull()?.let { i -> JsonArray(parent.filterIndexed { j, _ -> j != i }) } ?: parent
                else -> parent
            }
        }
    }

    /** Empties the value at path: an object becomes {}, an array [], anything else "". */
    fun empty(data: JsonElement, path: String): JsonElement = update(data, segments(path)) { old ->
        when (old) {
            is JsonObject -> JsonObject(emptyMap())
            is JsonArray -> JsonArray(emptyList())
            else -> JsonPrimitive("")
        }
    }

    /**
     * A missing or non-array value starts as an empty array and replaces what was there.
     */
    fun insert(data: JsonElement, path: String, value: Any, index: Int): JsonElement = update(data, segments(path)) { old ->
        val list = (old as? JsonArray).orEmpty().toMutableList()
        // The index is clamped into 0..size, so -1 inserts at the front and 99 appends.
        list.add(index.coerceIn(0, list.size), toJson(value))
        JsonArray(list)
    }

    fun push(data: JsonElement, path: String, value: Any): JsonElement = update(data, segments(path)) { old ->
        JsonArray((old as? JsonArray).orEmpty() + toJson(value))
    }

    /**
     * Splitting "shop..name." gives ["shop","name"].
     */
    private fun segments(path: String) = path.split(".").filter { it.isNotEmpty() }

    /**
     * For an array, the key must parse as an Int and be in range; otherwise the result is null.
     */
    private fun child(node: JsonElement, key: String): JsonElement? = when (node) {
        is JsonObject -> node[key]
        is JsonArray -> key.toIntOrNull()?.let { node.getOrNull(it) }
        else -> null
    }

    private fun update(node: JsonElement, keys: List<String>, create: Boolean = true, change: (JsonElement) -> JsonElement): JsonElement {
        if (keys.isEmpty()) return change(node)
        val key = keys.first()
        // When creating, a missing child becomes an empty object, so set on {} with "a.b" gives
        // {"a":{"b":1}}. Without create, as in delete, the node is returned unchanged.
        val next = child(node, key) ?: if (create) JsonObject(emptyMap()) else return node
        val updated = update(next, keys.drop(1), create, change)
        return when {
            node is JsonArray && key.toIntOrNull() in node.indices ->
                JsonArray(node.toMutableList().also { it[key.toInt()] = updated })
            // A numeric key past the end pads the array with JsonNull. For example, setting "2" on
            // [1] gives [1, null, value].
            node is JsonArray && (key.toIntOrNull() ?: -1) >= node.size ->
                JsonArray(node + List(key.toInt() - node.size) { JsonNull } + updated)
            // Otherwise (a primitive, or a negative or non-numeric key on an array) the node is
            // replaced by a new object holding only this key.
            node is JsonObject -> JsonObject(node + (key to updated))
            else -> JsonObject(mapOf(key to updated))
        }
    }

    /** Kotlin values (JSON elements, strings, numbers, booleans, maps, lists) as JSON. */
    fun toJson(value: Any?): JsonElement = when (value) {
        // Map keys become strings through toString(). Unmatched types are parsed from their
        // toString() as JSON text, and parseToJsonElement throws when that text is not valid JSON.
        null -> JsonNull
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
        is Iterable<*> -> JsonArray(value.map { toJson(it) })
        else -> json.parseToJsonElement(value.toString())
    }
}
