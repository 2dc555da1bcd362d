package com.torlanix.floatingtoolbox.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The floating toolbox's state, kept across the page's view being rebuilt. */
class FloatingToolboxViewModel : ViewModel() {
    private val goTopVisible = MutableLiveData(false)
    val isGoTopVisible: LiveData<Boolean> get() = goTopVisible

    fun setGoTopVisible(visible: Boolean) {
        if (goTopVisible.value != visible) goTopVisible.value = visible
    }

    /**
     * Called when the page is shown again (resume, tab change): the go-top button is hidden until
     * the shown page is scrolled down again.
     */
    fun loadData() = refresh()

    fun refresh() {
        setGoTopVisible(false)
    }
}
