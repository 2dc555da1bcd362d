/*
 * Declares a hand-written Apollo query for a category's smart tags. GsonDataAdapter maps the
 * answer onto Data, SmartTagData, Tag and SalePageGroup, which follow the document's nesting field
 * for field.
 */
package com.torlanix.graphql.api

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.torlanix.graphql.api.fragment.SalePage.GroupItem
import com.torlanix.graphql.api.type.SalePageGroupIconStyle

/** The smart tags (keyword tags leading to a tag category list) of a shop category. */
class Android_smartTagDataQuery(val shopId: Int, val categoryId: Int) : Query<Android_smartTagDataQuery.Data> {
    override fun id(): String = "Android_smartTagData"
    override fun name(): String = "Android_smartTagData"
    override fun document(): String =
        "query Android_smartTagData(\$shopId: Int!, \$categoryId: Int!) { smartTagData(shopId: \$shopId, categoryId: \$categoryId) " +
            "{ tags { key name salePageGroup { groupTitle groupIconStyle groupItems { salePageId itemTitle itemUrl } } } } }"

    /**
     * shopId and categoryId are both Int! in the document, so both are written every time.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("shopId").value(shopId)
        writer.name("categoryId").value(categoryId)
    }

    override fun adapter(): Adapter<Data> = GsonDataAdapter(Data::class.java)
    override fun rootField(): CompiledField = queryRootField()

    data class Data(val smartTagData: SmartTagData?) : Query.Data

    data class SmartTagData(val tags: List<Tag?>?)

    data class Tag(val key: String?, val name: String?, val salePageGroup: SalePageGroup?)

    /**
     * groupItems reuses SalePage.GroupItem from the sale page fragment, so that class's properties
     * must match the selected names salePageId, itemTitle and itemUrl. groupIconStyle is read into
     * the SalePageGroupIconStyle type.
     */
    data class SalePageGroup(
        val groupTitle: String?,
        val groupIconStyle: SalePageGroupIconStyle?,
        val groupItems: List<GroupItem?>?,
    )
}
