package com.quasatra.app.morpheus.machine.infra.component

import com.quasatra.app.morpheus.DCConfigParserUtils
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.model.aggregate.DCComponentRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw
import com.quasatra.app.morpheus.model.valueobject.ComponentNode

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A component of a page: its key ("<page id>.<component id>"), the page's key as parent, and its
 * definition (config) with template and processors. The machines of the components nested in its
 * template are kept by "<component id>.<nested component id>".
 */
data class ComponentContext(
    override val id: String,
    override val appGlobal: AppGlobal,
    override val parent: String?,
    val componentId: String,
    val config: DCReadComponentRelatedTypeRaw,
) : ContextBase {
    val childComponentRefs: MutableMap<String, ComponentMachine> = ConcurrentHashMap()
}

/** The states of a component machine. */
sealed class ComponentState {
    data object Initializing : ComponentState()
    data object Checking : ComponentState()
    data object Fetching : ComponentState()
    data object Ready : ComponentState()
    data object RefreshOnReady : ComponentState()
    /** Nested deeper than MAX_COMPONENT_DEPTH: the component is not drawn. */
    data object ExceedDepth : ComponentState()
    data class Failure(val errorInfo: String) : ComponentState()
}

/** How deep components may nest in each other (a component drawing itself would never end). */
const val MAX_COMPONENT_DEPTH = 8

/**
 * The engine's handle on one component of a page; the renderer draws the component its context
 * names. Its definition comes with it, so it checks its nesting depth and the template, makes the
 * machines of its nested components and is ready.
 */
class ComponentMachine(val context: ContextBase, private val depth: Int = 0) {
    val machineState: StateFlow<ComponentState> = MutableStateFlow(check())

    private fun check(): ComponentState {
        if (depth > MAX_COMPONENT_DEPTH) return ComponentState.ExceedDepth
        val componentContext = context as? ComponentContext ?: return ComponentState.Ready
        val config = componentContext.config
        val template = DCConfigParserUtils.getTemplateByComponentConfig(config.component.templateId, config)
            ?: return ComponentState.Failure("template ${config.component.templateId} of component ${config.component.id} not found")
        template.content.values.filterIsInstance<ComponentNode>().forEach { node ->
            val child = config.deps[node.componentId] as? DCComponentRaw ?: return@forEach
            val childConfig = DCReadComponentRelatedTypeRaw(config.schema, child, config.deps)
            componentContext.childComponentRefs[config.component.id + "." + node.componentId] = ComponentMachine(
                ComponentContext(
                    componentContext.id + "." + node.componentId,
                    componentContext.appGlobal,
                    componentContext.id,
                    node.componentId,
                    childConfig
                ),
                depth + 1
            )
        }
        return ComponentState.Ready
    }
}
