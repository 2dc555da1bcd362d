/*
 * Turns a CMS module fragment from a GraphQL response into a typed CmsModuleResponse. The
 * fragment's id string selects a CmsModuleEnum constant, and that constant decides which attribute
 * class Gson parses the untyped json into. For some modules it also decides which class each data
 * item is parsed into. The result carries the enum, the unchanged module key, the parsed
 * attributes and, for those modules, the parsed data list. An unmatched id, null attributes, or a
 * constant without a branch below all give null.
 */
package com.torlanix.data.bffmodel.cms

import com.torlanix.core.common.json.getGson
import com.torlanix.core.model.bffmodel.scalar.NyBffJson
import com.torlanix.data.bffmodel.cms.attribute.activity.ActivityAAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.activity.ActivityBAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.banner.BannerAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.banner.BannerBAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.banner.BannerCAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.banner.BannerDAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.banner.BannerEAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.banner.BannerFAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.blog.BlogAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.blog.BlogBAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.board.BoardAAttributesDTO
import com.torlanix.data.bffmodel.cms.attribute.board.BoardDataDTO
import com.torlanix.data.bffmodel.cms.attribute.catering.CateringReservationAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.catering.CateringReservationOrdersAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.header.HeaderAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.product.BuyAgainProductAAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.product.ProductAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.quickentry.QuickEntryAttributeResponse
import com.torlanix.data.bffmodel.cms.attribute.search.SearchAttributeResponse
import com.torlanix.data.bffmodel.cms.attribute.thirdparty.GoogleAdManagerThirdPartyAttributesResponse
import com.torlanix.data.bffmodel.cms.attribute.thirdparty.ThirdPartyAAttributesResponse
import com.torlanix.data.bffmodel.cms.data.ProductDataResponse
import com.torlanix.data.bffmodel.cms.data.PromotionDataResponse
import com.torlanix.data.model.cms.CmsModuleEnum
import com.torlanix.graphql.api.fragment.CmsModule

/**
 * The return type is star-projected because each branch builds a response with different attribute
 * and data types. Callers must cast or check cmsModuleEnum before using the typed fields.
 */
fun toCmsModuleResponse(bffCmsModule: CmsModule): CmsModuleResponse<*, *>? {
    // An unknown module id yields no response
    val cmsModuleEnum = try {
        // valueOf matches constant names exactly and case-sensitively, so "BannerA" resolves but
        // "bannerA" throws and leads to the null return. A null id skips the lookup and leaves
        // cmsModuleEnum null, which later falls to the else branch.
        bffCmsModule.id?.let { CmsModuleEnum.valueOf(it) }
    } catch (_: Throwable) {
        // This return leaves the whole function, not just the try expression, so nothing after it
        // runs for an unmatched id.
        return null
    }

    // The module key is copied into every response without checks or changes.
    val moduleKey = bffCmsModule.moduleKey
    // Attributes are required for every module type. When they are null, the function returns null
    // even if data items are present.
    val bffAttributes: NyBffJson? = bffCmsModule.attributes
    // Both the list and its entries may be null. Only the product, ActivityB and BoardA branches
    // read this list; every other branch ignores it.
    val bffData: List<NyBffJson?>? = bffCmsModule.data

    // Each raw json is re-serialized and parsed into the module's own type
    return if (bffAttributes != null) {
        // The subject may be null here when the fragment had no id, and a null subject matches
        // only the else branch. A Gson parse failure in any branch is not caught here and
        // propagates to the caller, unlike the enum lookup above.
        when (cmsModuleEnum) {
            // Both header variants share one attribute shape, so one branch serves them.
            CmsModuleEnum.HeaderA,
            CmsModuleEnum.HeaderB,
            -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), HeaderAttributesResponse::class.java),
            )

            // Each banner variant has its own attribute class and passes no data argument.
            CmsModuleEnum.BannerA -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), BannerAttributesResponse::class.java),
            )

            CmsModuleEnum.BannerB -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), BannerBAttributesResponse::class.java),
            )

            CmsModuleEnum.BannerC -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), BannerCAttributesResponse::class.java),
            )

            CmsModuleEnum.BannerD -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), BannerDAttributesResponse::class.java),
            )

            CmsModuleEnum.BannerE -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), BannerEAttributesResponse::class.java),
            )

            CmsModuleEnum.BannerF -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), BannerFAttributesResponse::class.java),
            )

            // The three product variants share one attribute class and are the only branch that
            // parses data items as ProductDataResponse.
            CmsModuleEnum.ProductA,
            CmsModuleEnum.ProductB,
            CmsModuleEnum.ProductC,
            -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), ProductAttributesResponse::class.java),
                data = bffData?.mapNotNull {
                    // mapNotNull drops null entries and any item Gson parses to null. For example,
                    // a list of [item, null, item] yields two ProductDataResponse objects, and a
                    // null list stays null rather than becoming empty.
                    it?.let { json ->
                        getGson().fromJson(getGson().toJson(json.raw), ProductDataResponse::class.java)
                    }
                },
            )

            // Blog variants take attributes only, each with its own class.
            CmsModuleEnum.BlogA -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), BlogAttributesResponse::class.java),
            )

            CmsModuleEnum.BlogB -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), BlogBAttributesResponse::class.java),
            )

            // ActivityA takes attributes only, while ActivityB below also reads data items.
            CmsModuleEnum.ActivityA -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), ActivityAAttributesResponse::class.java),
            )

            // ActivityB's data items are parsed as promotions rather than products, although the
            // item json has the same untyped form.
            CmsModuleEnum.ActivityB -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), ActivityBAttributesResponse::class.java),
                data = bffData?.mapNotNull {
                    // As with products, null entries are skipped, so the resulting list may be
                    // shorter than the incoming one.
                    it?.let { json ->
                        getGson().fromJson(getGson().toJson(json.raw), PromotionDataResponse::class.java)
                    }
                },
            )

            // BoardA is the only branch whose attribute and data classes are DTO types rather than
            // Response types.
            CmsModuleEnum.BoardA -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), BoardAAttributesDTO::class.java),
                data = bffData?.mapNotNull {
                    // Each board item is parsed independently, so one malformed item throws for
                    // the whole module instead of being skipped.
                    it?.let { json ->
                        getGson().fromJson(getGson().toJson(json.raw), BoardDataDTO::class.java)
                    }
                },
            )

            // The branches from here to the end map attributes only and pass no data argument.
            CmsModuleEnum.QuickEntryA -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), QuickEntryAttributeResponse::class.java),
            )

            CmsModuleEnum.SearchA -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), SearchAttributeResponse::class.java),
            )

            CmsModuleEnum.BuyAgainProductA -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), BuyAgainProductAAttributesResponse::class.java),
            )

            // The two catering modules parse into separate attribute classes even though their
            // enum names share a prefix.
            CmsModuleEnum.CateringReservation -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), CateringReservationAttributesResponse::class.java),
            )

            CmsModuleEnum.CateringReservationOrders -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), CateringReservationOrdersAttributesResponse::class.java),
            )

            CmsModuleEnum.ThirdPartyA -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), ThirdPartyAAttributesResponse::class.java),
            )

            // This is the last handled constant; any CmsModuleEnum value added without its own
            // branch reaches the else branch and yields null.
            CmsModuleEnum.GoogleAdManagerThirdParty -> CmsModuleResponse(
                cmsModuleEnum = cmsModuleEnum,
                moduleKey = moduleKey,
                attributes = getGson().fromJson(getGson().toJson(bffAttributes.raw), GoogleAdManagerThirdPartyAttributesResponse::class.java),
            )

            else -> null
        }
    } else {
        // Reached only when attributes are null, whatever the module type or data content.
        null
    }
}
