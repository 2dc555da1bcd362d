package com.torlanix.productcard.repo

import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.ui.AddShoppingCartMode
import com.torlanix.ui.ProductCardMode

/** The sale pages a screen's product cards draw from, by sale page id, and how they are shown. */
interface ProductCardDataSource {
    /** Sources that keep their entities by key (isEnabled/getKeys/getEntity) give a copy here. */
    fun getProductCardEntityMap(): MutableMap<Int, ProductCardEntity> =
        getKeys().mapNotNull { key -> getEntity(key)?.let { key to it } }.toMap().toMutableMap()

    fun isEnabled(): Boolean = true

    fun getKeys(): Set<Int> = getProductCardEntityMap().keys

    fun getEntity(key: Int): ProductCardEntity? = getProductCardEntityMap()[key]

    fun putEntity(key: Int, entity: ProductCardEntity) = saveProductCardEntity(key, entity)

    fun getTags(): List<String> = emptyList()

    /** The tracking category of the card [key]. */
    fun getCategory(key: Int): String = ""

    /** How the card [key] adds to the cart (tracked under its list name). */
    fun getCartMode(key: Int): AddShoppingCartMode? = getCardMode() as? AddShoppingCartMode

    /** Sources that follow the shop's card style take it here. */
    fun setLimitConfig(style: ProductCardStyle) {}

    fun saveProductCardEntity(salePageId: Int, entity: ProductCardEntity) {
        getProductCardEntityMap()[salePageId] = entity
    }

    fun getMemberCollectionIds(): List<String> = emptyList()

    fun getCardStyle(): ProductCardStyle? = null

    fun getCardMode(): ProductCardMode? = null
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

    fun setFaEventName(name: String) = setPageName(name)

    fun setAddShoppingCartMode(mode: com.torlanix.ui.AddShoppingCartMode) = setCardMode(mode)

    fun setConfig(style: ProductCardStyle) = setCardStyle(style)

    fun setScreenName(name: String) = setPageName(name)

    fun setMode(mode: ProductCardMode) = setCardMode(mode)

    fun getProductCardMap(): MutableMap<Int, ProductCardEntity> = entities

    private var tags: List<String> = emptyList()

    override fun getTags() = tags

    /** The list's tags its cards show (a coupon's on the coupon's product cards). */
    fun setTags(tags: List<String>) {
        this.tags = tags
    }

    /** The sale page ids of the list in its current order (e.g. the search results so far). */
    var salePageItems: List<Int> = emptyList()
        private set

    fun setSalePageItems(items: List<Int>) {
        salePageItems = items
    }
}
