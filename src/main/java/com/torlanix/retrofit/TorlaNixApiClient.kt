/*
 * Each function is a static, Java-callable call to TorlaNixApiClientV2 with observeOn(main thread)
 * added, so subscribers get items and errors on the Android main thread. Where the request itself
 * runs is left to the v2 client. getPromotionV2Detail fills in the configured shop id, while the
 * other two calls take the shop id from the caller.
 */
package com.torlanix.retrofit

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Query
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.data.model.promotion.v2.PromoteSalePage
import com.torlanix.data.model.promotion.v2.PromotionV2Detail
import com.torlanix.data.model.salepagev2info.SalePageV2Info
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

/** The shop's API (first version): its calls answer on the main thread. */
object TorlaNixApiClient {

    /** Runs a GraphQL query against the shop's endpoint. */
    @JvmStatic
    fun <D : Query.Data> queryFlowable(query: Query<D>): Flowable<ApolloResponse<D>> =
        TorlaNixApiClientV2.query(query).observeOn(AndroidSchedulers.mainThread())

    /** A classic (v2) promotion of the shop. */
    @JvmStatic
    fun getPromotionV2Detail(promotionId: Int): Flowable<PromotionV2Detail> =
        TorlaNixApiClientV2.getPromotionV2Detail(promotionId, NyConfigV2.getShopId()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Returns one page of a promotion's sale pages. startIndex and maxCount are passed on
     * unchanged, and so is the caller's shopId, not the configured one.
     */
    @JvmStatic
    fun getPromoteSalePage(shopId: Int, promotionId: Int, categoryId: Int, startIndex: Int, maxCount: Int): Flowable<PromoteSalePage> =
        TorlaNixApiClientV2.getPromoteSalePage(shopId, promotionId, categoryId, startIndex, maxCount).observeOn(AndroidSchedulers.mainThread())

    /**
     * salePageId is a String here and is passed on as given.
     */
    @JvmStatic
    fun getSalePageV2Info(shopId: Int, salePageId: String, lang: String, source: String): Flowable<SalePageV2Info> =
        TorlaNixApiClientV2.getSalePageV2Info(shopId, salePageId, lang, source).observeOn(AndroidSchedulers.mainThread())
}
