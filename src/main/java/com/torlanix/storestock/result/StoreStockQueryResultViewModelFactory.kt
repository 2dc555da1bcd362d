/*
 * Makes a StoreStockQueryResultViewModel with the given repo, whatever model class is asked for.
 */
package com.torlanix.storestock.result

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class StoreStockQueryResultViewModelFactory(private val repo: StoreStockQueryResultRepo) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = StoreStockQueryResultViewModel(repo) as T
}
