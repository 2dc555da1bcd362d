package com.quasatra.app.morpheus.misc.serializetion

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.modules.SerializersModule

/**
 * Any value of a page's data (a list entry handed to the mapper): written as JSON by
 * toJsonElement (JSON elements as they are, texts, numbers, maps, lists), read as a JsonElement.
 */
object AnyJsonSerializer : KSerializer<Any> {
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Any) {
        (encoder as JsonEncoder).encodeJsonElement(value.toJsonElement())
    }

    override fun deserialize(decoder: Decoder): Any = (decoder as JsonDecoder).decodeJsonElement()
}

/** Serializers of the engine's values beyond the defaults: Any as a page data value. */
val morpheusSerializersModule = SerializersModule {
    contextual(Any::class, AnyJsonSerializer)
}

/** The engine's JSON: lenient, ignores unknown keys of the server's definitions. */
val json = Json {
    serializersModule = morpheusSerializersModule
    isLenient = true
    ignoreUnknownKeys = true
}
