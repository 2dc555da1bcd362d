/*
 * Declares a hand-written Apollo query for one coupon list of the shop, picked by the type string.
 * GsonDataAdapter maps the answer onto Data, CouponList, Feed and Coupon by field name.
 */
package com.torlanix.graphql.api

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter

/** The shop's coupons (the list of the given kind), with their use periods. */
class CouponListQuery(val shopId: Int, val type: String) : Query<CouponListQuery.Data> {
    override fun id(): String = "CouponList"
    override fun name(): String = "CouponList"
    override fun document(): String =
        "query CouponList(\$shopId: Int!, \$type: String!) { couponList(shopId: \$shopId, type: \$type) " +
            "{ feed { coupon { id useStartDate useEndDate kind } } } }"

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("shopId").value(shopId)
        // type goes out exactly as given, with no check on this side.
        writer.name("type").value(type)
    }

    override fun adapter(): Adapter<Data> = GsonDataAdapter(Data::class.java)
    override fun rootField(): CompiledField = queryRootField()

    data class Data(val couponList: CouponList?) : Query.Data
    data class CouponList(val feed: List<Feed?>?)
    /**
     * Each feed entry wraps one coupon, and both the entry and its coupon may be null, so a reader
     * goes through couponList?.feed and then feed?.coupon.
     */
    data class Feed(val coupon: Coupon?)

    /** useStartDate and useEndDate are epoch milliseconds. */
    data class Coupon(val id: String?, val useStartDate: Double?, val useEndDate: Double?, val kind: String?)
}
