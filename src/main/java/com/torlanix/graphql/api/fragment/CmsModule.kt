package com.torlanix.graphql.api.fragment

import com.torlanix.core.model.bffmodel.scalar.NyBffJson

/** GraphQL fragment CmsModule: one module of a CMS page; [id] names its type (CmsModuleEnum), [attributes] and [data] are raw JSON. */
data class CmsModule(
    val id: String? = null,
    val moduleKey: String? = null,
    val attributes: NyBffJson? = null,
    val data: List<NyBffJson?>? = null,
)
