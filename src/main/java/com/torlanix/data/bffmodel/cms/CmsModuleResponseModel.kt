package com.torlanix.data.bffmodel.cms

import com.torlanix.data.model.cms.CmsModuleEnum

/** One CMS module read from the BFF: its type, key, attributes [A] and, for some types, its data entries [D]. */
data class CmsModuleResponse<A, D>(
    val cmsModuleEnum: CmsModuleEnum,
    val moduleKey: String?,
    val attributes: A,
    val data: List<D>?,
)

/** A module that carries attributes only (no data list). */
fun <A> CmsModuleResponse(cmsModuleEnum: CmsModuleEnum, moduleKey: String?, attributes: A): CmsModuleResponse<A, Nothing> =
    CmsModuleResponse<A, Nothing>(cmsModuleEnum, moduleKey, attributes, null)
