package com.torlanix.views

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlanix.customui.CustomUIUseCase
import com.torlanix.data.model.customui.CustomUIPageDataWrapper
import kotlinx.coroutines.launch

/** Holds the bottom bar's page data: the copy saved at launch, or a fresh fetch when none was saved. */
class NyBottomNavigationViewModel(private val useCase: CustomUIUseCase) : ViewModel() {
    private val pageData = MutableLiveData<CustomUIPageDataWrapper?>()

    fun getPageData(): LiveData<CustomUIPageDataWrapper?> = pageData

    fun fetchPageData() {
        useCase.getBottomBarPage()?.let {
            pageData.value = it
            return
        }
        viewModelScope.launch {
            runCatching { useCase.update() }
            pageData.value = useCase.getBottomBarPage()
        }
    }
}
