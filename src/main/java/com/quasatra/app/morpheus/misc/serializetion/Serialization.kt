package com.quasatra.app.morpheus.misc.serializetion

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

/** Serializers of the engine's polymorphic models; none are registered beyond the defaults yet. */
val morpheusSerializersModule = SerializersModule { }

/** The engine's JSON: lenient, ignores unknown keys of the server's definitions. */
val json = Json {
    serializersModule = morpheusSerializersModule
    isLenient = true
    ignoreUnknownKeys = true
}
