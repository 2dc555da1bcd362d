/*
 * Produces an element's merged UI description from its config, the data it subscribes to in the
 * data store, its dynamic-list position and a local mode. mainFlow joins the data-source flow with
 * the list context and runs the mapping rules. It then drops results equal to the previous one and
 * joins the rest with the local mode. From there it layers the mode provider, properties and
 * styles into one MergedElementUIRaw. getInitialData gives a static result when no mapping is
 * needed. updateDynListContext and updateLocalMode push new values into the backing StateFlows,
 * which makes mainFlow emit again for its collectors.
 */
package com.quasatra.app.androiduicore.presentation.element.viewinfo

import com.quasatra.app.androiduicore.presentation.element.utils.DCConfigUtils
import com.quasatra.app.androiduicore.presentation.element.utils.MergedElementUIRaw
import com.quasatra.app.androiduicore.presentation.element.utils.getMappedRuleResult
import com.quasatra.app.androiduicore.presentation.element.utils.jsonElementToDCElementUIInfo
import com.quasatra.app.androiduicore.presentation.element.utils.mergeJsonObject
import com.quasatra.app.androiduicore.presentation.element.utils.toJsonObject
import com.quasatra.app.androiduicore.presentation.element.viewinfo.data.DynamicListContent
import com.quasatra.app.androiduicore.presentation.infra.component.ComponentState
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.valueobject.ElementModel
import com.quasatra.app.morpheus.model.valueobject.ModeProviderDef
import com.quasatra.app.morpheus.model.valueobject.Style
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement

class DataMappingParser(
    private val elementId: String,
    private val appGlobal: AppGlobal,
    private val componentState: ComponentState,
    localDynListContext: DynamicListContent,
    localMode: String?,
    distinctNodeIndex: Int?
) {
    /**
     * Written only by mainFlow's filter step. Because it lives on the instance, every collector of
     * mainFlow reads and overwrites the same value.
     */
    internal var oldMappedData : JsonElement? = null

    private val mapper = appGlobal.mapper

    private val configModel: ElementModel? = componentState.data[elementId]
    private val configProperty = configModel?.properties?.let {
        componentState.properties?.get(it)
    }
    /**
     * The element's own dataSource and dataMapping take priority over those of the property entry
     * it refers to.
     */
    private val dataSource = configModel?.dataSource ?: configProperty?.dataSource
    private val dataMappingRules = configModel?.dataMapping ?: configProperty?.dataMapping ?: emptyList()
    private val dynListFlow = MutableStateFlow(localDynListContext)
    private val localModeFlow = MutableStateFlow(localMode)
    /**
     * Without a data source a constant empty object is used, so combine still gets one value and
     * emits once.
     */
    private val dataSourceFlow: StateFlow<JsonElement> = if (dataSource.isNullOrEmpty()) MutableStateFlow(
        JsonObject(emptyMap())
    ) else appGlobal.dataStoreV2.subscribeV2(dataSource)

    private fun getDataStoreData(): JsonElement {
        return appGlobal.dataStoreV2.data
    }

    /**
     * When there are no rules and no data source, the mapped result is null.
     */
    val mainFlow: Flow<MergedElementUIRaw> = combine(dataSourceFlow, dynListFlow) { dataSourceData, dynListContent ->
        if (dataMappingRules.isNotEmpty() || dataSource != null) getMappedRuleResult(
            dataSourceData,
            elementId,
            mapper,
            dataMappingRules,
            dynListContent.elementIndex,
            dynListContent.list?.map { json.encodeToJsonElement(it) },
            getDataStoreData(),
            distinctNodeIndex
        )
        else null
    }.filter { mappedData ->
        // Skip mapped results that equal the previously emitted one
        val isChanged = oldMappedData == null || mappedData != oldMappedData
        // While the stored value is null, every result passes, so repeated null results are never
        // filtered out.
        oldMappedData = mappedData
        isChanged
    }.combine(localModeFlow) { mappedRuleResult, newLocalMode ->
        val mappedResult = mappedRuleResult as? JsonObject

        // Merge ModeProvider
        val mergedModeProviderResult = configModel?.toJsonObject()
            ?.mergeJsonObject(mappedResult)
        val modeProviderDef = mergedModeProviderResult
            ?.get("modeProviderDef")?.let {
                json.decodeFromJsonElement<ModeProviderDef>(it)
            }

        // Determine current mode: mode provider -> local mode
        var currentMode = newLocalMode
        // A mode provider overrides the local mode. Its "mode" value is used only if it is a key
        // of modes. For example, with modes {dark, light} and mode "sepia", currentMode becomes
        // null even if a local mode was set.
        if (modeProviderDef?.isModeProvider == true) {
            val realMode =
                (mergedModeProviderResult?.get("mode") as? JsonPrimitive)?.content ?: ""
            currentMode = if (modeProviderDef.modes?.keys?.contains(realMode) == true) {
                realMode
            } else null
        }

        // Merge customer Mode property
        val modeProviderResultFinal = if (currentMode != null) {
            val modeProperties =
                ((mergedModeProviderResult?.get("modeModifier") as? JsonObject)
                    ?.get(currentMode) as? JsonObject)
                    ?.get("properties") as? JsonArray
            // The base property comes first, then each property key listed under
            // modeModifier[currentMode].properties. These are folded onto the merged config in
            // list order. If the merged config is null, the fold stays null.
            val finalList = mutableListOf<JsonObject?>(configProperty?.toJsonObject())
            finalList.addAll(modeProperties?.map { item ->
                val propertyKey = (item as? JsonPrimitive)?.content
                componentState.properties?.get(propertyKey)?.toJsonObject()
            } ?: emptyList())
            finalList
        } else {
            listOf(configProperty?.toJsonObject())
        }.fold(mergedModeProviderResult) { acc, jsonObject ->
            acc?.mergeJsonObject(jsonObject)
        }

        // Merge customer Mode style
        val styles =
            componentState.content[elementId]?.style?.let {
                componentState.style[it]
            }
        val customerModeStyle = currentMode?.let { modeName ->
            val styleKeyList = componentState.content[elementId]?.modeModifier?.get(modeName)?.style
                    ?: emptyList()
            styleKeyList.mapNotNull {
                componentState.style[it]
            }
        } ?: emptyList()

        // Style layers are the element's base style, then the mapped "$style" object, then each
        // mode style in order. With no base style, resultStyle stays null and the mode styles are
        // dropped.
        var resultStyle: JsonObject? = styles?.toJsonObject()?.let { jsonObject ->
            jsonObject.mergeJsonObject(mappedResult?.get("\$style") as? JsonObject)
        }
        customerModeStyle.forEach { style ->
            resultStyle = resultStyle?.mergeJsonObject(style.toJsonObject())
        }
        val styleResult = resultStyle?.run {
            return@run json.decodeFromJsonElement<Style>(this)
        }

        // runtimeData keeps the raw mapped result, which is not touched by the merging above.
        MergedElementUIRaw(
            elementUIInfo = jsonElementToDCElementUIInfo(
                elementType = DCConfigUtils.getElementType(elementId, componentState),
                style = styleResult,
                propertyAndModeModification = modeProviderResultFinal
            ),
            runtimeData = mappedRuleResult
        )
    }

    fun getInitialData(): MergedElementUIRaw? {
        // Returning null tells the caller to wait for mainFlow instead of using a static value.
        return if(shouldDoDataMapping()) null
        else {
            val elementUIInfo = jsonElementToDCElementUIInfo(
                elementType = DCConfigUtils.getElementType(elementId, componentState),
                style = componentState.content[elementId]?.style?.let {
                    componentState.style[it]
                },
                propertyAndModeModification = configModel?.toJsonObject()
                    ?.mergeJsonObject(configProperty.toJsonObject())
            )
            MergedElementUIRaw(
                elementUIInfo = elementUIInfo,
                runtimeData = null
            )
        }
    }

    fun shouldDoDataMapping(): Boolean {
        // A modeModifier alone also forces the flow path, even when the mapping step inside
        // mainFlow then yields null.
        return dataMappingRules.isNotEmpty() || dataSource != null || configModel?.modeModifier != null
    }

    fun updateDynListContext(dynListContext: DynamicListContent) {
        // tryEmit on a MutableStateFlow always succeeds, and a value equal to the current one
        // causes no new emission.
        dynListFlow.tryEmit(dynListContext)
    }

    fun updateLocalMode(localMode: String?) {
        if (localMode != localModeFlow.value)
            localModeFlow.tryEmit(localMode)
    }
}
