/*
 * Maps a component's state flow to a flow of its view info, building one child view-state flow per
 * area in the state's area config. Each emission cancels the job of the previous areas and starts
 * a new child job of scope. Area flows of a stale state stop, and cancelling the outer scope still
 * stops them all.
 */
package com.quasatra.app.androiduicore.presentation.element.viewinfo

import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ChildMap
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.DynamicListContent
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.MappedViewInfo
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ViewInfo
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ViewLoading
import com.quasatra.app.androiduicore.presentation.infra.component.ComponentState
import com.quasatra.app.androiduicore.ui.element.DCComponentAreaInfo
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.model.valueobject.ComponentElementModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.job

/**
 * A component's view info: ViewLoading until its machine gives a ComponentState, then a
 * MappedViewInfo whose children are the view states of its template's areas (each area's root
 * element), by area name. Each new ComponentState rebuilds them and cancels the ones before.
 */
class ComponentViewInfoState(
    private val scope: CoroutineScope,
    private val appGlobal: AppGlobal,
    componentState: Flow<ComponentState?>,
    private val dynListContent: DynamicListContent,
    private val localMode: String?,
) {
    /**
     * The job of the areas built for the latest state. It is replaced or cleared on each emission.
     */
    private var areaJob: Job? = null

    val areaInfo: Flow<ViewInfo> = componentState.map { state ->
        areaJob?.cancel()
        if (state == null) {
            areaJob = null
            // A null state shows as loading with an empty element id, and no area job stays alive.
            ViewLoading("")
        } else {
            // This is a child of scope's job, so cancelling scope also stops these areas. Reading
            // job throws if scope's context has no Job.
            val job = Job(scope.coroutineContext.job)
            areaJob = job
            // All area flows of this state share this job, so cancelling it on the next state
            // stops them together.
            val areaScope = CoroutineScope(viewInfoFlowContext + job)
            // The model comes from the state's componentNode, or else from the "_self" data entry
            // when that is a ComponentElementModel. Each area name maps to the view state of its
            // root element.
            MappedViewInfo(
                elementId = state.id,
                model = DCComponentAreaInfo(
                    state,
                    state.componentNode ?: state.data["_self"] as? ComponentElementModel
                ),
                rawDataMappingResult = null,
                parentDynListContent = dynListContent,
                dCElementChildInfoFlow = ChildMap(
                    state.areaConfig.mapValues { (_, rootElementId) ->
                        getElementViewInfoFlow(areaScope, rootElementId, appGlobal, state, dynListContent, localMode, null)
                    }
                )
            )
        }
    }
}
