/*
 * Declares a hand-written Apollo query for a best-seller ranking. The answer's hotSaleRankingList
 * is a flat list of HotSaleRankingList items, mapped by GsonDataAdapter and kept in the order the
 * answer lists them.
 */
package com.torlanix.graphql.api

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter

/** The shop's best-selling sale pages of a period ("daily", "weekly"), first the best; categoryId -1 for all. */
class HotSaleRankingListQuery(val shopId: Int, val categoryId: Int, val period: String) : Query<HotSaleRankingListQuery.Data> {
    override fun id(): String = "HotSaleRankingList"
    override fun name(): String = "HotSaleRankingList"
    override fun document(): String =
        "query HotSaleRankingList(\$shopId: Int!, \$categoryId: Int!, \$period: String!) " +
            "{ hotSaleRankingList(shopId: \$shopId, categoryId: \$categoryId, period: \$period) " +
            "{ salePageId title picUrl price suggestPrice isRestricted } }"

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("shopId").value(shopId)
        writer.name("categoryId").value(categoryId)
        // All three variables are non-null in the document and are always written. period goes out
        // as given, for example "weekly", with no check here.
        writer.name("period").value(period)
    }

    override fun adapter(): Adapter<Data> = GsonDataAdapter(Data::class.java)
    override fun rootField(): CompiledField = queryRootField()

    data class Data(val hotSaleRankingList: List<HotSaleRankingList?>?) : Query.Data

    /**
     * salePageId is read as Long here, while the other queries read sale page ids as Int.
     */
    data class HotSaleRankingList(
        val salePageId: Long?,
        val title: String?,
        val picUrl: String?,
        val price: Double?,
        val suggestPrice: Double?,
        val isRestricted: Boolean?,
    )
}
