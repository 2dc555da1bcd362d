/*
 * Fetches coupon and e-coupon lists for the configured shop id through the GraphQL client and
 * converts each response into app models. Both list queries do their mapping on the computation
 * scheduler, then switch delivery to the main thread, and put zero or empty defaults in place of
 * missing fields. The first-download present is passed straight through from the API client.
 */
package com.torlanix.ecoupon.helper

import com.apollographql.apollo.api.ApolloResponse
import com.torlanix.base.api.TorlaNixApiClientV2
import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.core.model.date.TorlanixDate
import com.torlanix.core.model.date.NyTimestamp
import com.torlanix.data.bffmodel.coupon.CouponCheckData
import com.torlanix.data.model.ecoupon.ECouponDetail
import com.torlanix.data.model.memberzone.presentvalidation.MemberPresentGet
import com.torlanix.data.model.memberzone.presentvalidation.MemberPresentGetPresentType
import com.torlanix.graphql.api.CouponListQuery
import com.torlanix.graphql.api.ECouponListQuery
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal

class PromotionCheckerRepo {

    /**
     * A null feed yields an empty list; each feed entry, even a null one, produces one
     * CouponCheckData, so the output has the same size as the feed.
     */
    fun getCouponCheckList(): Flowable<List<CouponCheckData>> {
        return TorlaNixApiClientV2
            .query(CouponListQuery(NyConfigV2.getShopId(), "list"))
            .observeOn(Schedulers.computation())
            .map<List<CouponCheckData>> { dataResponse ->
                val feed = dataResponse.data?.couponList?.feed ?: emptyList()
                val result = mutableListOf<CouponCheckData>()
                feed.forEach {
                    // Dates are kept as plain longs here rather than wrapped in TorlanixDate; a
                    // missing id or date becomes 0 and a missing kind becomes an empty string.
                    val dto = CouponCheckData(
                        it?.coupon?.id?.toInt() ?: 0,
                        it?.coupon?.useStartDate?.toLong() ?: 0L,
                        it?.coupon?.useEndDate?.toLong() ?: 0L,
                        it?.coupon?.kind ?: ""
                    )
                    result.add(dto)
                }
                return@map result
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Only the first shop entry's eCouponList is read; if there is no entry or its list is null,
     * the map returns an empty list at once.
     */
    fun getECouponDetailList(): Flowable<List<ECouponDetail>> {
        return TorlaNixApiClientV2
            .query(ECouponListQuery(NyConfigV2.getShopId()))
            .observeOn(Schedulers.computation())
            .map { dataResponse ->
                val giveawayList = dataResponse.data?.shopECouponList?.firstOrNull()?.eCouponList
                        ?: return@map emptyList<ECouponDetail>()

                val result = mutableListOf<ECouponDetail>()
                giveawayList.forEach {
                    val giveaway = ECouponDetail().apply {
                        Id = it?.id?.toLong() ?: 0L
                        DiscountPercent = it?.discountPercent ?: 0.0
                        // These two stay nullable, whereas the other fields fall back to 0, 0.0 or
                        // an empty string.
                        DiscountTypeDef = it?.discountTypeDef
                        TypeDef = it?.typeDef
                        // BigDecimal.valueOf goes through the double's string form, so 12.5 gives
                        // exactly 12.5 and a missing price gives 0.0.
                        DiscountPrice = BigDecimal.valueOf(it?.discountPrice ?: 0.0)
                        // Wraps the epoch value in the "/Date(n)/" form, e.g. 1500 gives
                        // TorlanixDate("/Date(1500)/", "1500", "0"); a missing date becomes 0.
                        StartDateTime = (it?.startDateTime?.toLong() ?: 0L).let { it1 ->
                            TorlanixDate(
                                "/Date($it1)/",
                                it1.toString(), "0"
                            )
                        }
                        // Same wrapping as StartDateTime, so a missing end date also becomes 0.
                        EndDateTime = (it?.endDateTime?.toLong() ?: 0L).let { it1 ->
                            TorlanixDate(
                                "/Date($it1)/",
                                it1.toString(), "0"
                            )
                        }
                        TicketDisplayText = it?.ticketDisplayText ?: ""
                        // An absent value becomes an empty string, which AppDrawOutPromptType.from
                        // would map to Unknown.
                        appDrawOutPromptType = it?.appDrawOutPromptType ?: ""
                    }
                    result.add(giveaway)
                }
                return@map result
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Unlike the two list methods, no schedulers are applied here, so emissions arrive on whatever
     * thread the client's Flowable uses.
     */
    fun getFirstDownloadPresent(): Flowable<MemberPresentGet> =
        TorlaNixApiClientV2.getMemberPresent(NyConfigV2.getShopId(), MemberPresentGetPresentType.FirstDownload)
}
