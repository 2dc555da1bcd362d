package com.torlanix.productcard.repo

import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.ui.ProductCardMode

/** The sale pages a screen's product cards draw from, by sale page id, and how they are shown. */
interface ProductCardDataSource {
    fun getProductCardEntityMap(): MutableMap<Int, ProductCardEntity>

    fun saveProductCardEntity(salePageId: Int, entity: ProductCardEntity) {
        getProductCardEntityMap()[salePageId] = entity
    }

    fun getMemberCollectionIds(): List<String>

    fun getCardStyle(): ProductCardStyle?

    fun getCardMode(): ProductCardMode?
}

open class DefaultProductCardDataSource : ProductCardDataSource {
    private val entities = linkedMapOf<Int, ProductCardEntity>()
    private var memberCollectionIds: List<String> = emptyList()
    private var cardStyle: ProductCardStyle? = null
    private var cardMode: ProductCardMode? = null
    var pageName: String? = null
        private set

    override fun getProductCardEntityMap(): MutableMap<Int, ProductCardEntity> = entities

    override fun getMemberCollectionIds() = memberCollectionIds

    override fun getCardStyle() = cardStyle

    override fun getCardMode() = cardMode

    fun setMemberCollectionIds(ids: List<String>) {
        memberCollectionIds = ids
    }

    fun setCardStyle(style: ProductCardStyle) {
        cardStyle = style
    }

    fun setCardSetting(style: ProductCardStyle) = setCardStyle(style)

    fun setProductCardConfig(style: ProductCardStyle) = setCardStyle(style)

    fun setCardMode(mode: ProductCardMode) {
        cardMode = mode
    }

    fun setListMode(mode: ProductCardMode) = setCardMode(mode)

    /** The analytics page name the cards' clicks are tracked under. */
    fun setPageName(name: String) {
        pageName = name
    }

    fun setGaCategory(name: String) = setPageName(name)
}
