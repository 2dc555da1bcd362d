package com.quasatra.app.morpheus.model.aggregate

import com.quasatra.app.morpheus.misc.serializetion.Dep
import com.quasatra.app.morpheus.model.valueobject.DCActionRaw
import com.quasatra.app.morpheus.model.valueobject.ElementModel
import com.quasatra.app.morpheus.model.valueobject.ElementNode
import com.quasatra.app.morpheus.model.valueobject.Style
import com.quasatra.app.morpheus.model.valueobject.Subscribe
import com.quasatra.app.morpheus.model.valueobject.processorunit.DataStoreHandlerProcessorUnit

import kotlinx.serialization.Serializable

/**
 * A processor of a page definition: the actions it runs first (init, by name), what it listens to
 * (subscribe) with the actions those trigger, and its units, which work on its channel and under
 * its data-store root.
 */
data class DCProcessorRaw(
    val id: String,
    val channelName: String,
    val rootDataStorePath: String? = null,
    val init: List<String> = emptyList(),
    val actions: Map<String, DCActionRaw> = emptyMap(),
    val subscribe: List<Subscribe> = emptyList(),
    val units: Map<String, DataStoreHandlerProcessorUnit> = emptyMap(),
) : Dep

/**
 * A component of a page: the template it draws, the processors it runs, its name (its part of the
 * name space), its element models by element id ("_self" for the component itself), its
 * properties (model fragments by id) and the channel of its events.
 */
@Serializable
data class DCComponentRaw(
    val id: String,
    val templateId: String,
    val processorIds: List<String> = emptyList(),
    val name: String = "",
    val data: Map<String, ElementModel> = emptyMap(),
    val properties: Map<String, ElementModel> = emptyMap(),
    val channelName: String? = null,
) : Dep

/**
 * A template a component draws: the grid of its areas (rows of area names), the root element of
 * each area, its styles and its element nodes, by id.
 */
@Serializable
data class DCTemplateRaw(
    val id: String,
    val areasTemplate: List<List<String>> = emptyList(),
    val area: Map<String, String> = emptyMap(),
    val style: Map<String, Style> = emptyMap(),
    val content: Map<String, ElementNode> = emptyMap(),
) : Dep

/** A component with the template and processors it needs, in the form of the read-component-related response. */
data class DCReadComponentRelatedTypeRaw(val schema: String, val component: DCComponentRaw, val deps: Map<String, Dep>)

/** A component placed on a page. */
@Serializable
data class Component(val id: String, val visible: Boolean = true)
