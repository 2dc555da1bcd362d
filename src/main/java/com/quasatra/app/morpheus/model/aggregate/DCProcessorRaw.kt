package com.quasatra.app.morpheus.model.aggregate

import com.quasatra.app.morpheus.misc.serializetion.Dep
import com.quasatra.app.morpheus.model.valueobject.DCActionRaw
import com.quasatra.app.morpheus.model.valueobject.Subscribe
import com.quasatra.app.morpheus.model.valueobject.processorunit.DataStoreHandlerProcessorUnit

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

/** A component of a page: the template it draws and the processors it runs. */
data class DCComponentRaw(val id: String, val templateId: String, val processorIds: List<String> = emptyList()) : Dep

/** A template a component draws. */
data class DCTemplateRaw(val id: String) : Dep

/** A component with the template and processors it needs, in the form of the read-component-related response. */
data class DCReadComponentRelatedTypeRaw(val schema: String, val component: DCComponentRaw, val deps: Map<String, Dep>)

/** A component placed on a page. */
data class Component(val id: String, val visible: Boolean = true)
