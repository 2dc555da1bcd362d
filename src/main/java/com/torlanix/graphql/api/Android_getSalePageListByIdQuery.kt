/*
 * Defines a hand-written Apollo query for sale pages by id. document() holds the GraphQL text,
 * serializeVariables writes its variables, and GsonDataAdapter maps the JSON answer onto Data,
 * whose nested class and property names mirror the selected fields. id() and name() both return
 * the operation name.
 */
package com.torlanix.graphql.api

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.torlanix.graphql.api.fragment.SalePage

/** The shop's sale pages of the given ids; visibleSalePage true leaves out the hidden ones. */
class Android_getSalePageListByIdQuery(
    val shopId: Int,
    val salePageIdList: Optional<List<Int>?> = Optional.Absent,
    val visibleSalePage: Optional<Boolean?> = Optional.Absent,
) : Query<Android_getSalePageListByIdQuery.Data> {
    override fun id(): String = "Android_getSalePageListById"
    override fun name(): String = "Android_getSalePageListById"
    override fun document(): String =
        "query Android_getSalePageListById(\$shopId: Int!, \$salePageIdList: [Int!], \$visibleSalePage: Boolean) " +
            "{ salePageList(shopId: \$shopId, salePageIdList: \$salePageIdList, visibleSalePage: \$visibleSalePage) " +
            "{ salePage { salePageId title picUrl price suggestPrice isRestricted } } }"

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("shopId").value(shopId)
        // An Absent or null list writes no salePageIdList field at all, leaving the variable
        // unset. For example, listOf(3, 7) writes "salePageIdList":[3,7]. The same rule applies to
        // visibleSalePage on the next line.
        salePageIdList.getOrNull()?.let { ids -> writer.name("salePageIdList").beginArray(); ids.forEach { writer.value(it) }; writer.endArray() }
        visibleSalePage.getOrNull()?.let { writer.name("visibleSalePage").value(it) }
    }

    override fun adapter(): Adapter<Data> = GsonDataAdapter(Data::class.java)
    override fun rootField(): CompiledField = queryRootField()

    /**
     * Every level is nullable, because Gson leaves a missing or null JSON field as null.
     */
    data class Data(val salePageList: List<SalePageList?>?) : Query.Data

    data class SalePageList(val salePage: SalePage?)
}
