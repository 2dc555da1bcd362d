/*
 * Declares a hand-written Apollo query that fetches one sale page's extra data by shop id and sale
 * page id. The nested classes mirror the document text field for field, because GsonDataAdapter
 * maps JSON onto them by property name. Renaming a property, or a selected field, on only one side
 * makes that value read as null.
 */
package com.torlanix.graphql.api

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.torlanix.graphql.api.fragment.DisplayTagItem
import com.torlanix.graphql.api.fragment.PointsPayPair
import com.torlanix.graphql.api.fragment.PromotionPriceItem
import com.torlanix.graphql.api.type.PriceDisplayType

/** A sale page's extra blocks: hotSaleList holds the shop's hot sale pages shown on it, regularSalePageSetting its regular order. */
class Android_salePage_extraQuery(val shopId: Int, val salePageId: Int) : Query<Android_salePage_extraQuery.Data> {
    override fun id(): String = "Android_salePage_extra"
    override fun name(): String = "Android_salePage_extra"
    override fun document(): String =
        "query Android_salePage_extra(\$shopId: Int!, \$salePageId: Int!) { salePageExtra(shopId: \$shopId, salePageId: \$salePageId) " +
            "{ hotSaleList { data { salePageId title picUrl price suggestPrice priceDisplayType pairsPrice pairsPoints " +
            "displayPointsPayPairsList { pairsPoints pairsPrice } displayTags { displayTag { group text imageUrl } } " +
            "promotionPrices { promotionPrice { promotionId label price startDateTime endDateTime memberCollectionIds } } } } " +
            "regularSalePageSetting { deliverPeriodList maxDeliverCount fixDeliverCount regularOrderProvider salePageOption } } }"

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("shopId").value(shopId)
        // Both ids are declared Int! in the document, so both are always written.
        writer.name("salePageId").value(salePageId)
    }

    override fun adapter(): Adapter<Data> = GsonDataAdapter(Data::class.java)
    override fun rootField(): CompiledField = queryRootField()

    data class Data(val salePageExtra: SalePageExtra?) : Query.Data

    /**
     * salePageExtra splits into the hot sale list and the regular order setting. Either one may
     * come back null on its own.
     */
    data class SalePageExtra(val hotSaleList: HotSaleList?, val regularSalePageSetting: RegularSalePageSetting?)

    /** The sale page's regular (subscription) order setting. */
    data class RegularSalePageSetting(
        val deliverPeriodList: List<Int?>?,
        val maxDeliverCount: Int?,
        val fixDeliverCount: Int?,
        val regularOrderProvider: String?,
        val salePageOption: String?,
    )

    /**
     * The hot sale pages sit one level down under data, matching the selection hotSaleList { data
     * { … } }.
     */
    data class HotSaleList(val data: List<Data1?>?)

    /**
     * Data1 is the item type of hotSaleList.data. Its points-pay pairs, display tags and promotion
     * prices reuse shared fragment classes, whose property names must match the nested selections
     * in the document.
     */
    data class Data1(
        val salePageId: Int?,
        val title: String?,
        val picUrl: String?,
        val price: Double?,
        val suggestPrice: Double?,
        val priceDisplayType: PriceDisplayType?,
        val pairsPrice: Double?,
        val pairsPoints: Int?,
        val displayPointsPayPairsList: List<PointsPayPair?>?,
        val displayTags: List<DisplayTagItem?>?,
        val promotionPrices: List<PromotionPriceItem?>?,
    )
}
