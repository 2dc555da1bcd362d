/*
 * Builds flows of UI ComponentState by finding a component machine and adapting its machineState
 * flow through the matching collector class. Page components are looked up in the page context by
 * a namespaced id, and child components in the parent's context by parent id plus child id. The
 * returned flows are cold: each collect starts a new collection of the machine's states with a new
 * collector.
 */
package com.quasatra.app.androiduicore.presentation.element.viewinfo

import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.DynamicListContent
import com.quasatra.app.androiduicore.presentation.infra.component.ComponentState
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.infra.component.ComponentMachine
import com.quasatra.app.morpheus.machine.infra.component.ComponentState as MachineComponentState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

import com.quasatra.app.androiduicore.presentation.infra.page.PageUIState

/**
 * Looks up "$pageNameSpace.$componentId", so "home" and "banner" give "home.banner". It returns
 * null when pageComponentVisible is false, even if the machine exists.
 */
fun PageUIState.Success.getComponentMachine(
    componentId: String, pageComponentVisible: Boolean = true
): ComponentMachine? =
    pageContext?.componentRefs?.get("$pageNameSpace.$componentId").takeIf { pageComponentVisible }

fun getComponentStateFromPage(
    localAppGlobal: AppGlobal,
    componentMachine: ComponentMachine?,
): Flow<ComponentState?> {
    // Without a machine there is nothing to observe, so fall back to a flow that never emits.
    val machineStates: Flow<MachineComponentState> = componentMachine?.machineState ?: MutableSharedFlow()
    return object : Flow<ComponentState?> {
        override suspend fun collect(collector: FlowCollector<ComponentState?>) {
            // An empty parent name makes the resulting namespace just the component's own name.
            machineStates.collect(
                ComponentStateFromPageCollector(collector, componentMachine, localAppGlobal, null, null, "")
            )
        }
    }
}

fun getComponentStateFromComponent(
    parentComponentUIState: ComponentState,
    componentId: String,
    localAppGlobal: AppGlobal,
    dynContent: DynamicListContent,
): Flow<ComponentState?> {
    // The key is parent id plus child id, so "list" and "row" give "list.row". The result is null
    // when the parent has no context or no such child.
    val componentMachine: ComponentMachine? =
        parentComponentUIState.context?.childComponentRefs?.get(
            parentComponentUIState.id + "." + componentId
        )

    // Without a machine there is nothing to observe, so fall back to a flow that never emits.
    val machineStates: Flow<MachineComponentState> = componentMachine?.machineState ?: MutableSharedFlow()
    val dynList = dynContent.list
    val elementIndex = dynContent.elementIndex
    return object : Flow<ComponentState?> {
        override suspend fun collect(collector: FlowCollector<ComponentState?>) {
            // An empty parent name is passed here too, so the namespace is the child's own name
            // and is not prefixed by the parent.
            machineStates.collect(
                ComponentStateFromComponentCollector(
                    collector, componentMachine, localAppGlobal, dynList, elementIndex, ""
                )
            )
        }
    }
}
