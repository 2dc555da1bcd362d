/*
 * Keeps the child view-state flow currently shown under a parent element, the coroutine job that
 * drives it, and the parent data-mapping result it was built from. A caller first asks
 * shouldUpdateChild whether the parent's node type and new mapping data call for a rebuild. When
 * it returns true, the caller builds a fresh child and job and passes them to updateStoredChild.
 * That method cancels the previous job and replaces all three fields together, so later checks
 * compare against the latest stored data.
 */
package com.quasatra.app.androiduicore.presentation.element.viewinfo

import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.ChildViewStateFlow
import com.quasatra.app.androiduicore.presentation.infra.component.ComponentState
import com.quasatra.app.morpheus.model.valueobject.CarouselSlotNode
import com.quasatra.app.morpheus.model.valueobject.ComponentNode
import com.quasatra.app.morpheus.model.valueobject.DCLeafNode
import com.quasatra.app.morpheus.model.valueobject.DistinctNode
import com.quasatra.app.morpheus.model.valueobject.DuplicateNode
import com.quasatra.app.morpheus.model.valueobject.ScrollBoxSlotNode
import com.quasatra.app.morpheus.model.valueobject.SingleNode
import com.quasatra.app.morpheus.model.valueobject.TabLayoutSlotNode
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class ChildStore {
    var child: ChildViewStateFlow? = null
        private set

    private var job: Job? = null

    private var parentDataMappingResult: JsonElement? = null

    fun shouldUpdateChild(
        parentElementId: String,
        componentState: ComponentState,
        newParentDataMappingResult: JsonElement?
    ): Boolean {
        // Nothing has been stored yet, so the child must be built at least once.
        if(job == null || child == null)
            return true
        val content = componentState.content[parentElementId]
        // These node types never trigger a rebuild once a child exists, whatever their mapping
        // data.
        if(content is DCLeafNode)
            return false
        if(content is ComponentNode)
            return false
        if(content is TabLayoutSlotNode)
            return false
        if(content is ScrollBoxSlotNode)
            return false
        if(content is CarouselSlotNode)
            return false
        if(content is SingleNode)
            return false
        // List-producing nodes rebuild only when their list data changes. An array is compared
        // whole. For an object only the "$list" entries are compared: a missing key gives null and
        // a non-array value gives an empty array. So old {"$list":[1]} against new {"$list":[1]}
        // gives false, while old without "$list" against new {"$list":[]} gives true. Any other
        // new value, including null, gives false.
        if(content is DuplicateNode || content is DistinctNode) {
            if (newParentDataMappingResult is JsonArray) {
                return newParentDataMappingResult != parentDataMappingResult
            } else if (newParentDataMappingResult is JsonObject) {
                val oldList = (parentDataMappingResult as? JsonObject)?.get("\$list")?.let {
                    it as? JsonArray ?: JsonArray(emptyList())
                }
                val newList = newParentDataMappingResult["\$list"]?.let {
                    it as? JsonArray ?: JsonArray(emptyList())
                }
                return oldList != newList
            }
            return false
        }
        // A missing node or any other node type falls through to a rebuild.
        return true
    }

    fun updateStoredChild(
        newJob: Job,
        newChild: ChildViewStateFlow,
        newParentDataMappingResult: JsonElement?
    ) {
        // The old job is cancelled before it is replaced, so only the newest child's job keeps
        // collecting.
        job?.cancel()
        job = newJob
        child = newChild
        parentDataMappingResult = newParentDataMappingResult
    }
}
