package com.torlanix.retrofit

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Query
import com.torlanix.base.api.TorlaNixApiClientV2
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

/** The shop's API (first version): its calls answer on the main thread. */
object TorlaNixApiClient {

    /** Runs a GraphQL query against the shop's endpoint. */
    @JvmStatic
    fun <D : Query.Data> queryFlowable(query: Query<D>): Flowable<ApolloResponse<D>> =
        TorlaNixApiClientV2.query(query).observeOn(AndroidSchedulers.mainThread())
}
