package com.torlanix.base.api

import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Query
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The shop's GraphQL endpoint for coroutine callers. */
object GraphQLApiClient {
    /** Runs a (hand-written) query; GraphQL errors come back in the response, a failed call throws. */
    suspend fun <D : Query.Data> executeQuery(query: Query<D>): ApolloResponse<D> =
        withContext(Dispatchers.IO) { TorlaNixApiClientV2.query(query).blockingFirst() }
}
