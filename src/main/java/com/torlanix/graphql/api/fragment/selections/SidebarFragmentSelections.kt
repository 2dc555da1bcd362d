// Hand-written in the form Apollo 4 generates: the fragment selections the sidebar query nests.
// The fragments' .graphql sources are not in the first commit; these select the fields a sidebar
// item shows (id, name/title, link).
package com.torlanix.graphql.api.fragment.selections

import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledSelection
import com.torlanix.graphql.api.type.GraphQLInt
import com.torlanix.graphql.api.type.GraphQLString

private fun fields(vararg named: Pair<String, com.apollographql.apollo.api.CompiledType>): List<CompiledSelection> =
    named.map { (name, type) -> CompiledField.Builder(name, type).build() }

object SidebarCmsLinkSelections {
    val __root: List<CompiledSelection> = fields("title" to GraphQLString.type, "linkUrl" to GraphQLString.type)
}

object SidebarCategoryListItemSelections {
    val __root: List<CompiledSelection> = fields("id" to GraphQLInt.type, "name" to GraphQLString.type)
}

object MultiLayerCategoryItemSelections {
    val __root: List<CompiledSelection> =
        fields("id" to GraphQLInt.type, "name" to GraphQLString.type, "level" to GraphQLInt.type)
}
