package com.quasatra.app.androiduicore.presentation

import androidx.activity.ComponentActivity
import androidx.compose.foundation.ScrollState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import co.touchlab.kermit.Logger

import com.quasatra.app.androiduicore.presentation.navigation.NavRoute
import com.quasatra.app.morpheus.QuasaTraApp
import com.quasatra.app.morpheus.page.DCPageLoader
import com.quasatra.app.morpheus.page.DCRenderedElement

import kotlinx.coroutines.launch

/** The page shown now: its route, title and full URL on the design-cloud domain. */
data class DCScreenData(val navRoute: NavRoute, val title: String, val url: String)

/** State of one design-cloud screen host (e.g. the home page of MainActivity). */
class DCAppViewModel(val dcApp: QuasaTraApp, private val startPath: String) : ViewModel() {
    private val _currentScreenData = MutableLiveData<DCScreenData>()

    val currentScreenData: LiveData<DCScreenData> = _currentScreenData

    private val _pageElements = MutableLiveData<List<DCRenderedElement>>()

    /** The shown page's elements, mapped on its data; empty while the page loads or when it failed. */
    val pageElements: LiveData<List<DCRenderedElement>> = _pageElements

    private val pageLoader = DCPageLoader(dcApp.appGlobal)

    /** The engine app drawn here (the same as dcApp). */
    val quasaTraApp: QuasaTraApp get() = dcApp

    private val _isDebug = MutableLiveData(false)

    /** Debug mode of a debuggable app, toggled by a long press on an element. */
    val isDebug: LiveData<Boolean> = _isDebug

    fun setDebug(debug: Boolean) {
        _isDebug.value = debug
    }

    private var onPageScroll: ((ScrollState) -> Unit)? = null

    init {
        showPage(startPath)
    }

    /** onScroll gets the scroll state of the shown page each time it scrolls. */
    fun setPageScrollManager(onScroll: (ScrollState) -> Unit) {
        onPageScroll = onScroll
    }

    internal fun onPageScrolled(state: ScrollState) {
        onPageScroll?.invoke(state)
    }

    /** Shows the page at path, reusing the body the app already built for it. */
    fun showPage(path: String) {
        val body = dcApp.appGlobal.scaffoldBody.getOrPut(path) {
            DCScreenData(NavRoute(path), title = "", url = "https://${dcApp.appGlobal.currentDomain}$path")
        }
        _currentScreenData.value = body as DCScreenData
        _pageElements.value = emptyList()
        viewModelScope.launch {
            runCatching { pageLoader.render(pageLoader.fetch(path), dcApp.appGlobal.mapper) }
                .onSuccess { _pageElements.value = it }
                .onFailure { Logger.e(it) { "[UICORE] page $path failed" } }
        }
    }

    /** Builds the shown page's body again. */
    fun reload() {
        val path = _currentScreenData.value?.navRoute?.path ?: startPath
        dcApp.appGlobal.scaffoldBody.remove(path)
        showPage(path)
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
