package com.quasatra.app.androiduicore.presentation

import androidx.activity.ComponentActivity
import androidx.compose.foundation.ScrollState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.quasatra.app.androiduicore.presentation.infra.page.PageScrollManager
import com.quasatra.app.androiduicore.presentation.navigation.NavRoute
import com.quasatra.app.androiduicore.presentation.navigation.NavigationState
import com.quasatra.app.morpheus.QuasaTraApp
import com.quasatra.app.morpheus.machine.infra.page.PageContext
import com.quasatra.app.morpheus.machine.infra.page.PageStateMachine
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldContext
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldState
import com.quasatra.app.morpheus.machine.infra.scaffold.ScaffoldStateMachine
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemMachine
import com.quasatra.app.morpheus.model.EventPayload

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** A page of the scaffold: its route, title and full URL on the design-cloud domain, page id and tags. */
data class DCScreenData(
    val navRoute: NavRoute,
    val title: String,
    val url: String,
    val pageId: String = "",
    val tags: List<String> = emptyList(),
) {
    val path: String get() = navRoute.path
}

/**
 * State of one design-cloud screen host (e.g. the home page of MainActivity): the engine's scaffold
 * machine, the scaffold's routes (it starts on startPath) and the shown page's machine.
 */
class DCAppViewModel(val dcApp: QuasaTraApp, private val startPath: String) : ViewModel() {
    private val _currentScreenData = MutableLiveData<DCScreenData>()

    val currentScreenData: LiveData<DCScreenData> = _currentScreenData

    /** The engine app drawn here (the same as dcApp). */
    val quasaTraApp: QuasaTraApp get() = dcApp

    private val _isDebug = MutableLiveData(false)

    /** Debug mode of a debuggable app, toggled by a long press on an element. */
    val isDebug: LiveData<Boolean> = _isDebug

    fun setDebug(debug: Boolean) {
        _isDebug.value = debug
    }

    private var onPageScroll: ((ScrollState) -> Unit)? = null

    /** Follows the scroll of the design-cloud pages drawn (DCPage) and hands it to the host's onScroll. */
    val pageScrollManager: PageScrollManager = PageScrollManager { state -> state?.let(::onPageScrolled) }

    /** The engine's scaffold of this screen: it builds a body for each page shown (CREATE_VIEW) and drops it (DESTROY_VIEW). */
    val scaffoldMachine = ScaffoldStateMachine(ScaffoldContext(dcApp.appGlobal), initialState = ScaffoldState.Initializing)

    /** The scaffold machine's state; collected here only, as the machine runs while its state is collected. */
    val scaffoldState: StateFlow<ScaffoldState> =
        scaffoldMachine.state.stateIn(viewModelScope, SharingStarted.Eagerly, ScaffoldState.Initializing)

    private val _dcRoutes = MutableLiveData(
        NavigationState(NavRoute(startPath), mapOf(startPath to screenDataOf(startPath)))
    )

    /** The scaffold's routes: its start page and the screens of its pages. */
    val dcRoutes: LiveData<NavigationState> = _dcRoutes

    @Volatile
    private var currentRoute = NavRoute(startPath)

    /** The page body shown now, once the scaffold has built it. */
    private var currentBody: ScaffoldItemMachine? = null

    init {
        _currentScreenData.value = screenDataOf(startPath)
        scaffoldMachine.setupEventSubscriber(dcApp.appGlobal.eventEmitter, scaffoldMachine.channelName)
    }

    override fun onCleared() {
        scaffoldMachine.clearEventSubscriber(scaffoldMachine.channelName)
    }

    private fun screenDataOf(path: String): DCScreenData = dcApp.appGlobal.scaffoldBody.getOrPut(path) {
        DCScreenData(NavRoute(path), title = "", url = "https://${dcApp.appGlobal.currentDomain}$path")
    } as DCScreenData

    /** onScroll gets the scroll state of the shown page each time it scrolls. */
    fun setPageScrollManager(onScroll: (ScrollState) -> Unit) {
        onPageScroll = onScroll
    }

    internal fun onPageScrolled(state: ScrollState) {
        onPageScroll?.invoke(state)
    }

    /** The scaffold shows route now (called from any thread, as its back stack changes). */
    fun updateCurrentRoute(route: NavRoute) {
        currentRoute = route
        _currentScreenData.postValue(screenDataOf(route.path))
    }

    /** The machine of the page the scaffold built body for: the page at the shown route, keyed by the body. */
    fun pageMachineOf(body: ScaffoldItemMachine): PageStateMachine {
        currentBody = body
        return PageStateMachine(PageContext(body.context.id, dcApp.appGlobal), currentRoute.path)
    }

    /** Builds the shown page's body again: the scaffold drops the old body, then builds a new one, which loads the page. */
    fun reload() {
        val body = currentBody ?: return
        currentBody = null
        dcApp.appGlobal.scaffoldBody.remove(currentRoute.path)
        val emitter = dcApp.appGlobal.eventEmitter
        val channel = scaffoldMachine.channelName
        viewModelScope.launch {
            emitter.publish(channel, EventPayload("DESTROY_VIEW", mapOf("bodyId" to body.context.contentId)))
            scaffoldMachine.context.getBodyRefFlow(body.context.id).first { it == null }
            emitter.publish(channel, EventPayload("CREATE_VIEW", mapOf("id" to body.context.contentId)))
        }
    }
}

/** The activity's view model for the design-cloud screen starting at urlPath, one per key. */
fun dcViewModels(activity: ComponentActivity, dcApp: QuasaTraApp, urlPath: String, key: String): DCAppViewModel {
    val factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = DCAppViewModel(dcApp, urlPath) as T
    }
    return ViewModelProvider(activity, factory)[key, DCAppViewModel::class.java]
}
