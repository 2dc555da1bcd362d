package com.torlanix.ads.floatingad

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Hands the floating ad from MainActivity's theme-ad request to the home page's floating ad view. */
class FloatingAdViewModel : ViewModel() {
    private val _floatingAdWrapper = MutableLiveData<FloatingAdWrapper?>()
    val floatingAdWrapper: LiveData<FloatingAdWrapper?> = _floatingAdWrapper

    fun setFloatingAdWrapper(wrapper: FloatingAdWrapper?) {
        _floatingAdWrapper.value = wrapper
    }
}

/** The context is the activity the view model is scoped to; the view model itself needs nothing from it. */
class FloatingAdViewModelFactory(@Suppress("UNUSED_PARAMETER") context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FloatingAdViewModel() as T
}
