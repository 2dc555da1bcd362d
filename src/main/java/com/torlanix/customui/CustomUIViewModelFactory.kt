package com.torlanix.customui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.views.NyBottomNavigationViewModel

/** Builds the custom UI view models from the shop's custom UI. */
class CustomUIViewModelFactory(private val useCase: CustomUIUseCase) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        require(modelClass.isAssignableFrom(NyBottomNavigationViewModel::class.java)) { "Unknown ViewModel: $modelClass" }
        return NyBottomNavigationViewModel(useCase) as T
    }
}
