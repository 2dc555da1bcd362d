/*
 * Declares a hand-written Apollo query for the shop's e-coupons. The answer is a list of
 * ShopECouponList groups, each holding its own eCouponList, which GsonDataAdapter maps onto the
 * nested classes by field name.
 */
package com.torlanix.graphql.api

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter

/** The shop's e-coupons (giveaways). */
class ECouponListQuery(val shopId: Int) : Query<ECouponListQuery.Data> {
    override fun id(): String = "ECouponList"
    override fun name(): String = "ECouponList"
    override fun document(): String =
        "query ECouponList(\$shopId: Int!) { shopECouponList(shopId: \$shopId) { eCouponList { id discountPercent " +
            "discountTypeDef typeDef discountPrice startDateTime endDateTime ticketDisplayText appDrawOutPromptType } } }"

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        // shopId is the only variable, so the list is not narrowed by date or type on this side.
        writer.name("shopId").value(shopId)
    }

    override fun adapter(): Adapter<Data> = GsonDataAdapter(Data::class.java)
    override fun rootField(): CompiledField = queryRootField()

    /**
     * shopECouponList is a list of groups rather than of coupons. Reading every e-coupon means
     * flattening each group's eCouponList and dropping the null entries at both levels.
     */
    data class Data(val shopECouponList: List<ShopECouponList?>?) : Query.Data
    data class ShopECouponList(val eCouponList: List<ECoupon?>?)

    /** startDateTime and endDateTime are epoch milliseconds. */
    data class ECoupon(
        val id: String?,
        val discountPercent: Double?,
        val discountTypeDef: String?,
        val typeDef: String?,
        val discountPrice: Double?,
        val startDateTime: Double?,
        val endDateTime: Double?,
        val ticketDisplayText: String?,
        val appDrawOutPromptType: String?,
    )
}
