package com.torlanix.category.di

import com.torlanix.category.OrderByEnum
import com.torlanix.category.SalePageListFragment
import com.torlanix.category.salepagelist.SalePageListContract
import com.torlanix.category.salepagelist.SalePageListPresenter
import com.torlanix.category.salepagelist.SalePageListRecommendARepo
import com.torlanix.category.salepagelist.SalePageListRecommendBRepo
import com.torlanix.category.salepagelist.SalePageListRecommendCRepo
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.productcard.repo.ProductCardDataSource

/** What a sale page list's presenter is made from. */
class SalePageListModule(
    private val view: SalePageListContract.View,
    private val parentCategoryId: Int,
    private val categoryId: Int,
    private val orderBy: OrderByEnum?,
    private val dataSource: ProductCardDataSource,
    private val config: ProductCardConfig,
    private val recommendARepo: SalePageListRecommendARepo,
    private val recommendBRepo: SalePageListRecommendBRepo,
    private val recommendCRepo: SalePageListRecommendCRepo,
) {
    fun providePresenter() = SalePageListPresenter(
        view, parentCategoryId, categoryId, orderBy, dataSource, config, recommendARepo, recommendBRepo, recommendCRepo,
    )
}

/** The sale page list's injector (written by hand in place of Dagger's generated one). */
class DaggerSalePageListComponent private constructor(private val module: SalePageListModule) {
    fun inject(fragment: SalePageListFragment) {
        fragment.presenter = module.providePresenter()
    }

    class Builder {
        private var module: SalePageListModule? = null

        fun salePageListModule(module: SalePageListModule) = apply { this.module = module }

        fun build() = DaggerSalePageListComponent(checkNotNull(module) { "SalePageListModule must be set" })
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
