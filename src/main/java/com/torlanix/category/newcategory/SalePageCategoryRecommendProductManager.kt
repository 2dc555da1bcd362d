/*
 * Keeps the flat, ordered list of data holders for a sale page category list and splices three
 * kinds of recommendation blocks into it. A blocks are placed among product holders by row
 * arithmetic in addProducts. B blocks (header, items, optional footer) are appended at the end.
 * The C block is inserted at the top, just under a header if one exists. The caller's list is
 * changed in place. itemOffset carries the count of products since the last A insertion from one
 * addProducts call to the next, so later batches continue the row count, and viewType fixes the
 * column count that this arithmetic uses.
 */
package com.torlanix.category.newcategory

import com.torlanix.category.SalePageListRecommendProductAWrapper
import com.torlanix.category.SalePageListRecommendProductBWrapper
import com.torlanix.category.SalePageListRecommendProductCWrapper
import com.torlanix.category.newcategory.SalePageCategoryAdapterV3.ViewType

internal class SalePageCategoryRecommendProductManager(
    private val dataHolderItems: MutableList<SalePageCategoryDataHolder<*>>
) {
    /**
     * While null, addProducts appends products with no A blocks.
     */
    var recommendProductAWrapper: SalePageListRecommendProductAWrapper? = null
    var recommendProductBWrapper: SalePageListRecommendProductBWrapper? = null
        /**
         * Only updateRecommendProductB assigns it.
         */
        private set
    var recommendProductCWrapper: SalePageListRecommendProductCWrapper? = null
    /**
     * Counts products added since the last A insertion or reset.
     */
    private var itemOffset: Int = 0
    var viewType: ViewType = ViewType.GRID

    /**
     * GRID gives 2 columns and any other view type gives 1, so a row is two products in grid and
     * one elsewhere.
     */
    val columnCount
        get() = if (viewType == ViewType.GRID) 2 else 1

    fun resetItemOffset() {
        this.itemOffset = 0
    }

    fun addProducts(products: List<SalePageItemSalePageCategoryDataHolderV3>) {
        // add recommend product A
        recommendProductAWrapper?.let { wrapper ->
            if (wrapper.isLoading || wrapper.data.products.isNotEmpty()) {
                // A firstRow of -1 or lower falls back to 0, so the A block goes before the very
                // first product.
                val countdownPositionOfRecommendProduct =
                    wrapper.positionSetting.firstRow.takeIf { it > -1 } ?: 0
                val positionOffsetOfRecommendProduct = wrapper.positionSetting.rowInterval
                val columnCount = columnCount
                val offset = itemOffset
                // Computed once before the loop, so an A block added during this call does not
                // change the rule for the rest of the call. Once A exists from an earlier call,
                // rows are counted from the last insertion and firstRow is ignored.
                val hasRecommendProductA = dataHolderItems.any { it is RecommendProductASalePageCategoryDataHolder }
                products.forEachIndexed { index, holder ->
                    val productPosition = index + 1
                    val isCountdownPositionMatch = if (!hasRecommendProductA) {
                        // Row firstRow begins at flat position firstRow × columnCount. In grid
                        // with firstRow 1, it matches when index + offset is 2.
                        index + offset == countdownPositionOfRecommendProduct * columnCount
                    } else {
                        false
                    }
                    val productOffsetPosition = index + offset
                    // Only products that start a row get a line number. The -1 given to the others
                    // makes positionOffset not positive, so the interval rule cannot match them.
                    val productLine = if (productOffsetPosition % columnCount == 0) {
                        productOffsetPosition / columnCount
                    } else {
                        -1
                    }
                    val positionOffset = if (hasRecommendProductA) {
                        productLine
                    } else {
                        productLine - countdownPositionOfRecommendProduct
                    }
                    val isPositionOffsetMatch = positionOffsetOfRecommendProduct != -1 &&
                        positionOffsetOfRecommendProduct != 0 &&
                        positionOffset > 0 &&
                        positionOffset % positionOffsetOfRecommendProduct == 0
                    if (isCountdownPositionMatch || isPositionOffsetMatch) {
                        dataHolderItems.add(
                            RecommendProductASalePageCategoryDataHolder(wrapper)
                        )
                        // Only the stored counter is reset, for the next call. The local offset
                        // used by this loop keeps its starting value.
                        resetItemOffset()
                    }
                    // Odd or even is taken from the index within this batch, not the overall
                    // position.
                    holder.setOddPosition(productPosition % 2 != 0)
                    dataHolderItems.add(holder)
                    itemOffset++
                }
            } else {
                dataHolderItems.addAll(products)
            }
        } ?: dataHolderItems.addAll(products)
    }

    /**
     * Two non-GRID types both use one column, so the layout is unchanged and nothing is rebuilt.
     * Holders of types not collected below, such as old A holders and the B loading holder, are
     * dropped, and addProducts then places A again for the current column count.
     */
    fun rebuildDataHolders(lastViewType: ViewType) {
        resetItemOffset()
        recommendProductAWrapper?.let {
            if (lastViewType != ViewType.GRID && viewType != ViewType.GRID) {
                return
            }
            val headLineHolder =
                dataHolderItems.firstOrNull { it is HeaderSalePageCategoryDataHolder }
            val salePageBarHolder = dataHolderItems.firstOrNull {
                it is RecommendProductCSalePageCategoryDataHolder
            }
            val products = dataHolderItems.filterIsInstance<SalePageItemSalePageCategoryDataHolderV3>()
            val footerHolders =
                dataHolderItems.filterIsInstance<RecommendProductBSalePageCategoryDataHolder>()
            val recommendProductHeader =
                dataHolderItems.firstOrNull { it is RecommendProductBHeaderSalePageCategoryDataHolder }
            val recommendProductFooter =
                dataHolderItems.firstOrNull { it is RecommendProductBFooterSalePageCategoryDataHolder }
            // Clearing first means addProducts sees no A holder, so placement starts again from
            // firstRow, with itemOffset already zeroed at entry.
            dataHolderItems.clear()
            headLineHolder?.let { dataHolderItems.add(it) }
            salePageBarHolder?.let { dataHolderItems.add(it) }
            addProducts(products)
            recommendProductHeader?.let { dataHolderItems.add(it) }
            dataHolderItems.addAll(footerHolders)
            recommendProductFooter?.let { dataHolderItems.add(it) }
        }
    }

    /**
     * The holder's existing wrapper object is changed rather than replaced. An empty product list
     * instead removes every A holder.
     */
    fun updateRecommendProductA(wrapper: SalePageListRecommendProductAWrapper) {
        recommendProductAWrapper = wrapper
        // Removing through the iterator is needed to delete entries safely during the walk.
        val iterator = dataHolderItems.iterator()
        while (iterator.hasNext()) {
            val recommendProductADataHolder = iterator.next()
            if (recommendProductADataHolder is RecommendProductASalePageCategoryDataHolder) {
                if (wrapper.data.products.isEmpty()) {
                    // remove recommend product A if it has no product
                    iterator.remove()
                    continue
                }
                recommendProductADataHolder.recommendProductAWrapper.apply {
                    isLoading = false
                    data = wrapper.data
                }
            }
        }
    }

    fun updateRecommendProductB(wrapper: SalePageListRecommendProductBWrapper) {
        recommendProductBWrapper = wrapper
        // A loading wrapper only appends a placeholder. A later non-loading call removes the first
        // placeholder before appending the real block.
        if (wrapper.isLoading) {
            dataHolderItems.add(RecommendProductBLoadingSalePageCategoryDataHolder())
        } else {
            dataHolderItems.firstOrNull {
                it is RecommendProductBLoadingSalePageCategoryDataHolder
            }?.let {
                dataHolderItems.remove(it)
            }
            if (wrapper.data.products.isNotEmpty()) {
                dataHolderItems.add(
                    RecommendProductBHeaderSalePageCategoryDataHolder(wrapper.data.title)
                )
                // Positions are 1-based, so the first item is marked odd.
                val footerHolders = wrapper.data.products.mapIndexed { index, productCardEntity ->
                    val position = index + 1
                    RecommendProductBSalePageCategoryDataHolder(productCardEntity).apply {
                        setOddItem(position % 2 != 0)
                    }
                }
                dataHolderItems.addAll(footerHolders)
                if (wrapper.data.copyRight.isNotEmpty()) {
                    dataHolderItems.add(
                        RecommendProductBFooterSalePageCategoryDataHolder(wrapper.data.copyRight)
                    )
                }
            }
        }
    }

    fun updateRecommendProductC(wrapper: SalePageListRecommendProductCWrapper) {
        recommendProductCWrapper = wrapper
        if (wrapper.isLoading) {
            val headLineHolder =
                dataHolderItems.firstOrNull { it is HeaderSalePageCategoryDataHolder }
            // indexOf(null) returns -1 when there is no header, so C goes at index 0. Otherwise it
            // goes at index 1, right under the header.
            val position = if (dataHolderItems.indexOf(headLineHolder) != -1) 1 else 0
            dataHolderItems.add(
                position,
                RecommendProductCSalePageCategoryDataHolder(wrapper)
            )
        } else {
            // If no C holder exists, a non-loading result adds nothing.
            dataHolderItems.firstOrNull {
                it is RecommendProductCSalePageCategoryDataHolder
            }?.let {
                // This repeats the type check so that the smart cast gives access to
                // recommendProductCWrapper.
                if (it is RecommendProductCSalePageCategoryDataHolder) {
                    if (wrapper.data.products.isEmpty()) {
                        dataHolderItems.remove(it)
                    } else {
                        it.recommendProductCWrapper.apply {
                            isLoading = false
                            data = wrapper.data
                        }
                    }
                }
            }
        }
    }
}
