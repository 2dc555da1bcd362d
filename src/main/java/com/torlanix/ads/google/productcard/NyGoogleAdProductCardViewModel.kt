/*
 * Turns a loaded product-card ad into the product card entity that a card view shows.
 * loadProductCardEntityBy reads the sale page id from the ad and fetches the entity in the view
 * model's scope. It then caches the entity under that id and posts it to the LiveData. Card views
 * compare the entity's id with their own before showing it. The factory builds the repo from the
 * application context.
 */
package com.torlanix.ads.google.productcard

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.torlanix.ads.google.data.NativeFormatProductCard
import com.torlanix.base.retrofit.ApiErrorHandler
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import kotlinx.coroutines.launch

/** The sale page of a loaded product-card ad, as a product card entity. */
class NyGoogleAdProductCardViewModel(private val repo: NyGoogleAdProductCardRepo) : ViewModel() {
    private val productCardEntity = MutableLiveData<ProductCardEntity?>()

    fun getProductCardEntity(): LiveData<ProductCardEntity?> = productCardEntity

    /** Looks up the ad's sale page; an ad without one, or a sale page not found, shows nothing. */
    fun loadProductCardEntityBy(ad: NativeCustomFormatAd) {
        // An ad whose SalePageId asset is missing or not a number returns here, before any
        // request.
        val salePageId = NativeFormatProductCard.from(ad).getSalePageId() ?: return
        viewModelScope.launch {
            try {
                // A null fetch result is neither cached nor posted, so the last posted entity
                // stays.
                repo.fetchProductCardEntity(salePageId)?.let {
                    repo.cacheProductCardEntity(salePageId, it)
                    productCardEntity.value = it
                }
            } catch (e: Exception) {
                // Failures go to the shared API error handler, and the LiveData is left as it was.
                ApiErrorHandler.handle(e)
            }
        }
    }
}

class NyGoogleAdProductCardViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        NyGoogleAdProductCardViewModel(NyGoogleAdProductCardRepo(context.applicationContext, DefaultProductCardDataSource())) as T
}
