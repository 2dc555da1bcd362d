/*
 * Turns each merged raw value received for one element into a MappedViewInfo and passes it
 * downstream. Each value is traced, wrapped with the element id, model, mapping result and parent
 * list content, and given a child flow from getElementChildFlow. The ChildStore held here is
 * shared by all values, so each value either reuses the child flows built for an earlier value or
 * replaces them.
 */
package com.quasatra.app.androiduicore.presentation.element.viewinfo

import com.quasatra.app.androiduicore.presentation.element.utils.MergedElementUIRaw
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.DynamicListContent
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.MappedViewInfo
import com.quasatra.app.androiduicore.presentation.infra.component.ComponentState
import com.quasatra.app.morpheus.core.AppGlobal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class ViewInfoFlowCollector(
    private val downstream: FlowCollector<MappedViewInfo>,
    private val appGlobal: AppGlobal,
    private val componentState: ComponentState,
    private val elementId: String,
    private val dynListContent: DynamicListContent,
    private val childStore: ChildStore,
    private val scope: CoroutineScope
): FlowCollector<MergedElementUIRaw> {
    /**
     * Flow emissions arrive one after another, so each child lookup sees the store as the previous
     * value left it. Tracing is skipped when appGlobal.tracer is null.
     */
    override suspend fun emit(value: MergedElementUIRaw) {
        appGlobal.tracer?.traceRenderDataTriggered(componentState.id, elementId)
        downstream.emit(
            MappedViewInfo(
                elementId = elementId,
                model = value.model,
                rawDataMappingResult = value.rawDataMappingResult,
                parentDynListContent = dynListContent,
                dCElementChildInfoFlow = getElementChildFlow(
                    childStore = childStore,
                    elementId = elementId,
                    componentState = componentState,
                    scope = scope,
                    appGlobal = appGlobal,
                    dynListContent = dynListContent,
                    dCElementRawInfo = value
                )
            )
        )
    }

}
