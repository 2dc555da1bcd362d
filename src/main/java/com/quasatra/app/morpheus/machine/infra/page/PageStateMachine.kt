package com.quasatra.app.morpheus.machine.infra.page

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.machine.infra.component.ComponentContext
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine
import com.quasatra.app.morpheus.misc.serializetion.Dep
import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw

import java.util.concurrent.ConcurrentHashMap

/** A page definition's dependencies (components, templates, processors) by id. */
data class PageConfig(val deps: Map<String, Dep>?)

/** A page: its key and the machines of its components, by "<page id>.<component id>". */
class PageContext(override val id: String, override val appGlobal: AppGlobal, override val parent: String? = null) : ContextBase {
    val componentRefs: MutableMap<String, ComponentMachine> = ConcurrentHashMap()
}

/** The engine's side of one page: it makes the machines of the page's components. */
class PageStateMachine(val context: PageContext) {
    /** A component's machine under machineName, made from its definition with template and processors. */
    fun genComponentMachine(machineName: String, json: DCReadComponentRelatedTypeRaw, componentId: String): ComponentMachine =
        ComponentMachine(ComponentContext(machineName, context.appGlobal, context.id, componentId, json))
}
