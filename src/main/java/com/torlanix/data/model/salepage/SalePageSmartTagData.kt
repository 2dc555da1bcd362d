package com.torlanix.data.model.salepage

import com.torlanix.graphql.api.Android_smartTagDataQuery

/** The smart tags (related tag lists) of a sale page. */
data class SalePageSmartTagData(val tags: List<Android_smartTagDataQuery.Tag> = emptyList())
