package com.quasatra.app.morpheus.core.datastore

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonElement

/** The design-cloud data store: one JSON tree written by dotted paths ("shop.name"), with listeners per path. */
interface IDataStore {
    val data: JsonElement
    val dataString: String
    val eventFlow: MutableSharedFlow<DataStoreEventHolder>
    fun addComponentLaunchCount(id: String)
    fun addInitActionLaunchCount(id: String)
    fun clean()
    fun createDataSource(dataSourceName: String)
    fun deleteData(path: String)
    fun emptyData(path: String)
    fun insertArrayData(path: String, value: Any, index: Int)
    fun pushArrayData(path: String, value: Any)
    fun setData(path: String, value: Any)
    fun subscribe(key: String, path: String, listener: (String) -> Unit, from: String?)
    fun unsubscribe(key: String, path: String, listener: (String) -> Unit)
    fun subscribeV2(path: String): StateFlow<JsonElement>
    fun subscribeV2IOS(path: String): CommonStateFlow<String>
    fun trimV2Subscribers()
}

/** One change of the store: the path that was written. */
data class DataStoreEventHolder(val path: String)

/** Marks a listener's coroutine with the data source it listens to and who subscribed. */
data class EventIdentifier(val dataSource: String, val from: String?) :
    AbstractCoroutineContextElement(EventIdentifier) {
    companion object Key : CoroutineContext.Key<EventIdentifier>
}

/** A flow handed to non-Kotlin callers (iOS in the shared engine); on Android it is the flow itself. */
class CommonStateFlow<T>(private val origin: Flow<T>) : Flow<T> by origin

fun <T> Flow<T>.common(): CommonStateFlow<T> = CommonStateFlow(this)
