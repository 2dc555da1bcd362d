package com.quasatra.app.morpheus.page

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.httpclient.commonConfig
import com.quasatra.app.morpheus.misc.serializetion.Dep
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.aggregate.Area
import com.quasatra.app.morpheus.model.aggregate.Component
import com.quasatra.app.morpheus.model.aggregate.DCComponentRaw
import com.quasatra.app.morpheus.model.aggregate.DCTemplateRaw
import com.quasatra.app.morpheus.model.aggregate.MeshArea
import com.quasatra.app.morpheus.model.valueobject.Style
import com.torlanix.core.global.config.NyConfigV2

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * A page definition from the design-cloud server: its data (put into the data store under its
 * page id) and its layout: areas by id placed by areasTemplate (rows of area ids) or by meshArea,
 * the components they show by id, area styles by key and the page's own style; and its
 * dependencies: the components' definitions and the templates they draw, by id.
 */
@Serializable
data class DCPageDefinition(
    val pageId: String,
    val title: String = "",
    val data: JsonElement = JsonObject(emptyMap()),
    val area: Map<String, Area> = emptyMap(),
    val areasTemplate: List<List<String>> = emptyList(),
    val meshArea: MeshArea? = null,
    val component: Map<String, Component> = emptyMap(),
    val style: Map<String, Style> = emptyMap(),
    val selfStyle: Style = Style(),
    val components: Map<String, DCComponentRaw> = emptyMap(),
    val templates: Map<String, DCTemplateRaw> = emptyMap(),
) {
    /** The page's dependencies by id, as the page machine reads them. */
    val deps: Map<String, Dep> get() = components + templates
}

/** Fetches page definitions from the design-cloud domain. */
class DCPageLoader(private val appGlobal: AppGlobal) {
    private val client by lazy {
        HttpClient(OkHttp) { commonConfig(appGlobal.currentDomain, appGlobal.ecAppVersion) }
    }

    /** The design-cloud domain, spoken to in the scheme of the shop's server (the one setting). */
    private fun baseUrl(): String = "${java.net.URI(NyConfigV2.getApiServer()).scheme}://${appGlobal.currentDomain}"

    suspend fun fetch(path: String): DCPageDefinition {
        val text = client.get("${baseUrl()}/api/designcloud/page") { parameter("path", path) }.bodyAsText()
        val data = json.parseToJsonElement(text).let { (it as JsonObject)["Data"] }
        require(data is JsonObject) { "no design-cloud page at $path" }
        return json.decodeFromJsonElement(DCPageDefinition.serializer(), data)
    }
}
