/*
 * Declares a hand-written Apollo query for the member's favourite sale pages in a shop.
 * GsonDataAdapter maps the answer onto Data, FavoriteList and Favorite, and Favorite mirrors each
 * selected field one to one, so a field added to the document needs a matching property to be
 * read.
 */
package com.torlanix.graphql.api

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.torlanix.core.model.bffmodel.scalar.MetaFieldModel
import com.torlanix.core.model.date.NyTimestamp
import com.torlanix.graphql.api.fragment.PointsPayPair
import com.torlanix.graphql.api.fragment.PromotionPriceItem
import com.torlanix.graphql.api.type.PriceDisplayType

/** The member's favourite sale pages in the shop. */
class FavoriteListQuery(val shopId: Int) : Query<FavoriteListQuery.Data> {
    override fun id(): String = "FavoriteList"
    override fun name(): String = "FavoriteList"
    override fun document(): String =
        "query FavoriteList(\$shopId: Int!) { favoriteList(shopId: \$shopId) { favorites { salePageId title picUrl " +
            "suggestPrice price shopId priceDisplayType pairsPrice pairsPoints displayPointsPayPairsList { pairsPoints pairsPrice } " +
            "displayTags { displayTag { group text imageUrl } } promotionPrices { promotionPrice { promotionId label price startDateTime endDateTime memberCollectionIds } } " +
            "sellingStartDateTime listingStartDateTime isShowSellingStartDateTime enableIsComingSoon metafields salesChannel } } }"

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("shopId").value(shopId)
    }

    override fun adapter(): Adapter<Data> = GsonDataAdapter(Data::class.java)
    override fun rootField(): CompiledField = queryRootField()

    /**
     * favoriteList, its favorites list and each entry may all be null, since every level is
     * declared nullable.
     */
    data class Data(val favoriteList: FavoriteList?) : Query.Data

    data class FavoriteList(val favorites: List<Favorite?>?)

    /**
     * Gson's own reflection fills sellingStartDateTime, listingStartDateTime (as NyTimestamp) and
     * metafields (as MetaFieldModel). GsonDataAdapter never uses the CustomScalarAdapters it is
     * given, so any scalar adapters registered with Apollo do not apply here.
     */
    data class Favorite(
        val salePageId: Int?,
        val title: String?,
        val picUrl: String?,
        val suggestPrice: Double?,
        val price: Double?,
        val shopId: Int?,
        val priceDisplayType: PriceDisplayType?,
        val pairsPrice: Double?,
        val pairsPoints: Int?,
        val displayPointsPayPairsList: List<PointsPayPair?>?,
        val displayTags: List<DisplayTag?>?,
        val promotionPrices: List<PromotionPriceItem?>?,
        val sellingStartDateTime: NyTimestamp?,
        val listingStartDateTime: NyTimestamp?,
        val isShowSellingStartDateTime: Boolean?,
        val enableIsComingSoon: Boolean?,
        val metafields: MetaFieldModel?,
        val salesChannel: List<String?>?,
    )

    /**
     * Favorites wrap the DisplayTag fragment in a class of their own, whereas hot sale items use
     * DisplayTagItem. The fully qualified name is needed because this wrapper is itself called
     * DisplayTag.
     */
    data class DisplayTag(val displayTag: com.torlanix.graphql.api.fragment.DisplayTag?)
}
