package com.quasatra.app.morpheus

import com.quasatra.app.morpheus.jmespath.parser.JmesPathParser

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * The JavaScript that runs one JMESPath search with the loaded jmespath script and gives its result
 * as JSON text. inputJson is JSON text ("" for none); the rule goes in as a string literal.
 */
fun generateJmesPathScript(inputJson: String, rule: String?): String =
    "JSON.stringify(jmespath.search(${inputJson.ifEmpty { "null" }}, ${JsonPrimitive(rule ?: "")}))"

/** Maps data by the JMESPath rules of page definitions; the parser is initialized on first use. */
class JsonPathMapper(private val parser: JmesPathParser<JsonElement>) {
    private val ready = Mutex()
    private var initialized = false

    /** The rule's result on input; JsonNull for no result. */
    suspend fun queriesToJsonElement(input: JsonElement, rule: String): JsonElement {
        ready.withLock { if (!initialized) parser.initialize().also { initialized = true } }
        return parser.evaluate(input, rule) ?: JsonNull
    }

    /** The rules applied one after another (each to the result of the one before); JsonNull for no rules. */
    suspend fun queriesToJsonElement(input: JsonElement, rules: List<String>): JsonElement =
        if (rules.isEmpty()) JsonNull else rules.fold(input) { result, rule -> queriesToJsonElement(result, rule) }
}
