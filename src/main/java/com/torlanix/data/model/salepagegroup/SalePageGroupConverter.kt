/*
 * Converts sale-page group data into the core SalePageGroup model, either by parsing JSON with the
 * shared Gson instance or by mapping one of four response shapes: three GraphQL types and
 * SalePageListResponse's group. All four mappers apply the same rule: a null group yields null,
 * while a null title, URL or id becomes an empty string or 0, and a null item list becomes an
 * empty list.
 */
package com.torlanix.data.model.salepagegroup

import com.google.gson.reflect.TypeToken
import com.torlanix.core.common.json.getGson
import com.torlanix.core.model.salepagegroup.SalePageGroup
import com.torlanix.core.model.salepagegroup.SalePageGroupIconStyle
import com.torlanix.data.model.salepage.SalePageListResponse
import com.torlanix.graphql.api.Android_smartTagDataQuery
import com.torlanix.graphql.api.fragment.SalePage
import com.torlanix.graphql.api.fragment.SalePageFromSearch

/**
 * Returns null instead of throwing when the JSON is malformed or parsing raises any other
 * Throwable; the anonymous TypeToken supplies the target type.
 */
fun fromString(
    string: String,
) = try {
    getGson().fromJson<SalePageGroup>(
        string,
        object : TypeToken<SalePageGroup>() {}.type,
    )
} catch (e: Throwable) {
    null
}

fun SalePage.SalePageGroup?.toSalePageGroup(): SalePageGroup? {
    return if (this != null) {
        SalePageGroup(
            groupTitle = groupTitle ?: "",
            groupIconStyle = SalePageGroupIconStyle.from(groupIconStyle?.rawValue),
            groupItems = groupItems?.map {
                SalePageGroup.GroupItem(
                    salePageId = it?.salePageId ?: 0,
                    itemTitle = it?.itemTitle ?: "",
                    itemUrl = it?.itemUrl ?: "",
                )
            } ?: emptyList(),
        )
    } else {
        null
    }
}

fun Android_smartTagDataQuery.SalePageGroup?.toSalePageGroup(): SalePageGroup? {
    return if (this != null) {
        SalePageGroup(
            groupTitle = groupTitle ?: "",
            groupIconStyle = SalePageGroupIconStyle.from(groupIconStyle?.rawValue),
            groupItems = groupItems?.map {
                SalePageGroup.GroupItem(
                    salePageId = it?.salePageId ?: 0,
                    itemTitle = it?.itemTitle ?: "",
                    itemUrl = it?.itemUrl ?: "",
                )
            } ?: emptyList(),
        )
    } else {
        null
    }
}

fun SalePageFromSearch.SalePageGroup?.toSalePageGroup(): SalePageGroup? {
    return if (this != null) {
        SalePageGroup(
            groupTitle = groupTitle ?: "",
            groupIconStyle = SalePageGroupIconStyle.from(groupIconStyle?.rawValue),
            groupItems = groupItems?.map {
                SalePageGroup.GroupItem(
                    salePageId = it?.salePageId ?: 0,
                    itemTitle = it?.itemTitle ?: "",
                    itemUrl = it?.itemUrl ?: "",
                )
            } ?: emptyList(),
        )
    } else {
        null
    }
}

fun SalePageListResponse.SalePageGroup?.toSalePageGroup(): SalePageGroup? {
    return if (this != null) {
        SalePageGroup(
            groupTitle = groupTitle ?: "",
            groupIconStyle = SalePageGroupIconStyle.from(groupIconStyle),
            groupItems = groupItems?.map {
                SalePageGroup.GroupItem(
                    salePageId = it.salePageId ?: 0,
                    itemTitle = it.itemTitle ?: "",
                    itemUrl = it.itemUrl ?: "",
                )
            } ?: emptyList(),
        )
    } else {
        null
    }
}
