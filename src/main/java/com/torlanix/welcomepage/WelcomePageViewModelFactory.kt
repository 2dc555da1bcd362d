/*
 * Builds the welcome page's view model with its repository, custom-UI use case and currency-rate
 * manager, each made from the application context.
 */
package com.torlanix.welcomepage

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.base.utils.currencyrate.UpdateCurrencyRateManager
import com.torlanix.customui.CustomUIRepo
import com.torlanix.customui.CustomUIUseCase

class WelcomePageViewModelFactory(context: Context) : ViewModelProvider.Factory {
    /**
     * Only the application context is handed on, so a passed-in activity is not held by what is
     * built here.
     */
    private val appContext = context.applicationContext

    /**
     * A WelcomePageViewModel is built whatever class is asked for, and the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        WelcomePageViewModel(
            repo = WelcomePageRepoV2(appContext),
            customUIUseCase = CustomUIUseCase(CustomUIRepo(appContext)),
            currencyRateManager = UpdateCurrencyRateManager(appContext),
        ) as T
}
