package com.quasatra.app.morpheus.page

import com.quasatra.app.morpheus.JsonPathMapper
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.httpclient.commonConfig
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.aggregate.Area
import com.quasatra.app.morpheus.model.aggregate.Component
import com.quasatra.app.morpheus.model.aggregate.MeshArea
import com.quasatra.app.morpheus.model.valueobject.Style

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** One element of a page: its type ("Text", "ScrollBox"), a fixed value, or a JMESPath rule on the page data. */
@Serializable
data class DCElementDefinition(val type: String, val value: String? = null, val mapping: String? = null)

/**
 * A page definition from the design-cloud server: its data and its elements, in order; and its
 * layout: areas by id placed by areasTemplate (rows of area ids) or by meshArea, the components
 * they show by id, area styles by key and the page's own style.
 */
@Serializable
data class DCPageDefinition(
    val pageId: String,
    val title: String = "",
    val data: JsonElement = JsonObject(emptyMap()),
    val elements: List<DCElementDefinition> = emptyList(),
    val area: Map<String, Area> = emptyMap(),
    val areasTemplate: List<List<String>> = emptyList(),
    val meshArea: MeshArea? = null,
    val component: Map<String, Component> = emptyMap(),
    val style: Map<String, Style> = emptyMap(),
    val selfStyle: Style = Style(),
)

/** An element ready to draw: its type and its texts (one for a text, one per item for a scroll box). */
data class DCRenderedElement(val type: String, val texts: List<String>)

/** Fetches page definitions from the design-cloud domain and maps their elements on the page's data. */
class DCPageLoader(private val appGlobal: AppGlobal) {
    private val client by lazy {
        HttpClient(OkHttp) { commonConfig(appGlobal.currentDomain, appGlobal.ecAppVersion) }
    }

    /** Local development servers (loopback, emulator host) speak plain HTTP; every other domain HTTPS. */
    private fun baseUrl(): String {
        val domain = appGlobal.currentDomain
        val host = domain.substringBefore(':')
        val scheme = if (host == "127.0.0.1" || host == "localhost" || host == "10.0.2.2") "http" else "https"
        return "$scheme://$domain"
    }

    suspend fun fetch(path: String): DCPageDefinition {
        val text = client.get("${baseUrl()}/api/designcloud/page") { parameter("path", path) }.bodyAsText()
        val data = json.parseToJsonElement(text).let { (it as JsonObject)["Data"] }
        require(data is JsonObject) { "no design-cloud page at $path" }
        return json.decodeFromJsonElement(DCPageDefinition.serializer(), data)
    }

    /** Puts the page's data into the data store under its page id, then maps each element from the store. */
    suspend fun render(page: DCPageDefinition, mapper: JsonPathMapper): List<DCRenderedElement> {
        appGlobal.dataStoreV2.setData(page.pageId, page.data)
        val pageData = appGlobal.dataStoreV2.subscribeV2(page.pageId).value
        return page.elements.map { element ->
            val mapped = element.mapping?.let { mapper.queriesToJsonElement(pageData, it) }
            DCRenderedElement(element.type, mapped?.let(::texts) ?: listOfNotNull(element.value))
        }
    }

    private fun texts(value: JsonElement): List<String> = when (value) {
        is JsonArray -> value.flatMap(::texts)
        JsonNull -> emptyList()
        is JsonPrimitive -> listOf(value.content)
        else -> listOf(value.toString())
    }
}
