/*
 * Collects product card entities from four sources and serves them to the product card framework
 * by sale page id. The sources are smart-tag shorts, hot infos, direct entities and add-ons. Each
 * setter or adder converts its input to ProductCardEntity and rebuilds one id-keyed map, which
 * getKeys and getEntity read. getCartMode picks the add-to-cart mode by which source list holds
 * the id. The tags, the enabled flag and a single GA category are shared by all keys.
 */
package com.torlanix.product

import android.content.Context
import com.torlanix.category.productcardcomponent.fromAddOnsProduct
import com.torlanix.category.productcardcomponent.fromSalePageHotInfo
import com.torlanix.category.productcardcomponent.fromSalePageShort
import com.torlanix.core.model.productcard.ProductCardEntity
import com.torlanix.data.bffmodel.salepage.SalePageHotInfo
import com.torlanix.data.model.salepage.SalePageShort
import com.torlanix.module.base.R
import com.torlanix.product.data.AddOnsProduct
import com.torlanix.productcard.repo.ProductCardDataSource
import com.torlanix.ui.AddShoppingCartMode
import com.torlanix.ui.DefaultShoppingCartMode
import com.torlanix.ui.ProductPageRelatedProductMode
import com.torlanix.ui.ProductPageSamrtTagProductMode
import com.torlanix.ui.RecommendProductMode

class ProductPageMultiProductCardDataSource(
    context: Context
) : ProductCardDataSource {

    /**
     * This is resolved once at construction, so the context itself is not kept.
     */
    private val gaCategory = context.getString(R.string.ga_data_category_favorite_productpage_relate_product)
    private val smartTagMode: AddShoppingCartMode = ProductPageSamrtTagProductMode()
    private val relatedMode: AddShoppingCartMode = ProductPageRelatedProductMode()
    private val recommendMode: AddShoppingCartMode = RecommendProductMode()
    private val tags = mutableListOf<String>()
    private var enabled: Boolean = false
    /**
     * This map is derived only by rebuildMap; the four lists below are the source of truth.
     */
    private val entityMap = mutableMapOf<Int, ProductCardEntity>()
    private val shortEntities = mutableListOf<ProductCardEntity>()
    private val hotEntities = mutableListOf<ProductCardEntity>()
    private val directEntities = mutableListOf<ProductCardEntity>()
    private val addOnsEntities = mutableListOf<ProductCardEntity>()

    override fun isEnabled(): Boolean = enabled

    override fun getKeys(): Set<Int> = entityMap.keys

    /**
     * The checks run in order, so an id found in both shortEntities and hotEntities gets the
     * smart-tag mode. Ids found only in directEntities, and unknown ids, fall through to
     * recommendMode. Each call scans the lists linearly.
     */
    override fun getCartMode(key: Int): AddShoppingCartMode {
        return when {
            shortEntities.any { it.salePageId == key } -> smartTagMode
            hotEntities.any { it.salePageId == key } -> relatedMode
            addOnsEntities.any { it.salePageId == key } -> DefaultShoppingCartMode()
            else -> recommendMode
        }
    }

    override fun getEntity(key: Int): ProductCardEntity? = entityMap[key]

    override fun putEntity(
        key: Int,
        entity: ProductCardEntity
    ) {
        // Not implemented
    }

    override fun getTags(): List<String> = tags

    override fun getCategory(key: Int): String = gaCategory

    fun setTags(
        data: List<String>
    ) {
        tags.clear()
        tags.addAll(data)
    }

    fun setEnabled(
        isEnable: Boolean
    ) {
        this.enabled = isEnable
    }

    fun setSalePageShorts(
        data: List<SalePageShort>
    ) {
        // Shorts and hot infos replace their list on each call.
        shortEntities.clear()
        shortEntities.addAll(data.map { it.fromSalePageShort() })
        rebuildMap()
    }

    fun setHotInfos(
        data: List<SalePageHotInfo>
    ) {
        hotEntities.clear()
        hotEntities.addAll(data.map { it.fromSalePageHotInfo() })
        rebuildMap()
    }

    fun addDirectProducts(
        list: List<ProductCardEntity>
    ) {
        // Direct and add-ons products append instead, so repeated calls keep earlier items and the
        // map still holds one entity per id.
        directEntities.addAll(list)
        rebuildMap()
    }

    fun addAddOnsProducts(
        list: List<AddOnsProduct>
    ) {
        addOnsEntities.addAll(list.map { it.fromAddOnsProduct() })
        rebuildMap()
    }

    /**
     * Only the map is emptied; the source lists stay, so the next set or add call brings back
     * every earlier entity.
     */
    fun clearEntities() {
        entityMap.clear()
    }

    /**
     * Later pairs overwrite earlier ones. If id 7 is both a short and an add-on, getEntity returns
     * the add-on entity while getCartMode still returns the smart-tag mode.
     */
    private fun rebuildMap() {
        entityMap.clear()
        val allEntities = buildShortPairs() +
            buildHotPairs() +
            buildDirectPairs() +
            buildAddOnsPairs()
        for (pair in allEntities) {
            entityMap[pair.first] = pair.second
        }
    }

    fun buildShortPairs(): List<Pair<Int, ProductCardEntity>> {
        return shortEntities.map { it.salePageId to it }
    }

    fun buildHotPairs(): List<Pair<Int, ProductCardEntity>> {
        return hotEntities.map { it.salePageId to it }
    }

    private fun buildDirectPairs(): List<Pair<Int, ProductCardEntity>> {
        return directEntities.map { it.salePageId to it }
    }

    fun buildAddOnsPairs(): List<Pair<Int, ProductCardEntity>> {
        return addOnsEntities.map { it.salePageId to it }
    }
}
