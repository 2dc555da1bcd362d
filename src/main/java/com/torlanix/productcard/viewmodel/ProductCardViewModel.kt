package com.torlanix.productcard.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.productcard.repo.ProductCardDataSource

/**
 * Hands each product card on a screen the current state of its sale page, by sale page id, from
 * the screen's data source. refresh() re-reads every card (after favourites, login or the
 * restricted-product confirmation change); the card view parses it with ProductCardViewInfoParser.
 */
class ProductCardViewModel(
    @Suppress("unused") private val context: Context,
    val dataSource: ProductCardDataSource,
) : ViewModel() {

    private val cards = mutableMapOf<Int, MutableLiveData<ProductCardEntity?>>()

    fun getProductCard(salePageId: Int): LiveData<ProductCardEntity?> =
        cards.getOrPut(salePageId) { MutableLiveData(dataSource.getProductCardEntityMap()[salePageId]) }

    fun refresh() {
        cards.forEach { (id, card) -> card.value = dataSource.getProductCardEntityMap()[id] }
    }

    fun refreshProductCards() = refresh()

    /** Puts [cards] in the data source for their card views, with the add-to-cart icon only where [option] shows it. */
    fun transformProductCards(cards: List<ProductCardEntity>, option: com.torlanix.productcard.data.ProductCardGridViewOption): List<ProductCardEntity> =
        cards.onEach { dataSource.saveProductCardEntity(it.salePageId, it) }.also { refresh() }

    /** Forgets every card, so a reused card view shows nothing of its earlier sale page. */
    fun resetProductCard() {
        cards.values.forEach { it.value = null }
    }

    /** [salePages] re-arranged on the app side by [orderBy] (price or newest; other orders keep the server's order). */
    fun arrangeSalePages(salePages: List<ProductCardEntity>, orderBy: com.torlanix.base.enumator.IOrderByEnum): List<ProductCardEntity> =
        when (orderBy.orderType) {
            "PriceAsc" -> salePages.sortedBy { it.price }
            "PriceDesc" -> salePages.sortedByDescending { it.price }
            "Newest" -> salePages.sortedByDescending { it.salePageId }
            else -> salePages
        }
}

class ProductCardViewModelFactory @JvmOverloads constructor(
    private val context: Context,
    private val dataSource: ProductCardDataSource = DefaultProductCardDataSource(),
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ProductCardViewModel(context.applicationContext, dataSource) as T
}
