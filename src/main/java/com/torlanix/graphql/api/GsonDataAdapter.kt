package com.torlanix.graphql.api

import com.apollographql.apollo.annotations.ApolloInternal
import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.ObjectType
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.json.readAny
import com.apollographql.apollo.api.json.writeAny
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Reads a hand-written operation's Data through Gson: the JSON "data" object maps field by field
 * onto the Data class, whose property names are the query's field names.
 */
@OptIn(ApolloInternal::class)
internal class GsonDataAdapter<D : Any>(private val type: Class<D>) : Adapter<D> {
    private val gson = Gson()

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): D =
        gson.fromJson(gson.toJsonTree(reader.readAny()), type)

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: D) {
        writer.writeAny(gson.fromJson<Map<String, Any?>>(gson.toJson(value), object : TypeToken<Map<String, Any?>>() {}.type))
    }
}

/** The root field of a query operation. */
internal fun queryRootField(): CompiledField = CompiledField.Builder("data", ObjectType.Builder("Query").build()).build()
