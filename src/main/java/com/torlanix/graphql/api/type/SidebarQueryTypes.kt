// Hand-written in the form Apollo 4 generates: the schema types, scalars and argument
// definitions that the checked-in sidebar query selections (Android_getSidebarQuerySelections) name.
package com.torlanix.graphql.api.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.CompiledType
import com.apollographql.apollo.api.CustomScalarType
import com.apollographql.apollo.api.InterfaceType
import com.apollographql.apollo.api.ObjectType
import com.apollographql.apollo.api.ScalarType
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull

/** The checked-in selections call CompiledGraphQL.list/notNull; Apollo 4 has them as extensions. */
object CompiledGraphQL {
    /**
     * Delegates to Apollo's list() extension, so the result is a list of the given type.
     */
    fun list(type: CompiledType) = type.list()
    /**
     * Delegates to Apollo's notNull() extension, so the result is the non-nullable form of the
     * given type. The two nest, e.g. notNull(list(GraphQLString.type)).
     */
    fun notNull(type: CompiledType) = type.notNull()
}

/**
 * Builds an object type with only its name set; no interfaces or key fields are given.
 */
private fun obj(name: String) = ObjectType.Builder(name).build()
/**
 * Builds an argument definition that carries only its name. Several Query fields take shopId, and
 * each gets its own instance.
 */
private fun arg(name: String) = CompiledArgumentDefinition.Builder(name).build()

/**
 * The built-in scalars sit in companion objects, so selections can write GraphQLString.type the
 * way generated code does.
 */
class GraphQLString { companion object { val type = ScalarType("String") } }
class GraphQLInt { companion object { val type = ScalarType("Int") } }
class GraphQLBoolean { companion object { val type = ScalarType("Boolean") } }
/**
 * A custom scalar mapped to kotlin.Any, so its values are not narrowed to any specific class.
 */
class TimeStamp { companion object { val type = CustomScalarType("TimeStamp", "kotlin.Any") } }

/**
 * These are the object types the sidebar selections name. Each companion builds its type once,
 * when the companion is first loaded.
 */
class ActivityMenu { companion object { val type = obj("ActivityMenu") } }
class ActivityResult { companion object { val type = obj("ActivityResult") } }
/**
 * The two interface types, this one and RemoteConfig, use InterfaceType.Builder instead of obj.
 */
class CategoryBaseListItem { companion object { val type = InterfaceType.Builder("CategoryBaseListItem").build() } }
class CategoryListItem { companion object { val type = obj("CategoryListItem") } }
class MultiLayerCategoryListItem { companion object { val type = obj("MultiLayerCategoryListItem") } }
class CmsSidebarInfo { companion object { val type = obj("CmsSidebarInfo") } }
class Coupon { companion object { val type = obj("Coupon") } }
class CouponList { companion object { val type = obj("CouponList") } }
class CustomLink { companion object { val type = obj("CustomLink") } }
class CustomLinkListMenu { companion object { val type = obj("CustomLinkListMenu") } }
class ECoupon { companion object { val type = obj("ECoupon") } }
class Feed { companion object { val type = obj("Feed") } }
class Promotion { companion object { val type = obj("Promotion") } }
class ReferrerTitle { companion object { val type = obj("ReferrerTitle") } }
class RemoteConfig { companion object { val type = InterfaceType.Builder("RemoteConfig").build() } }
class RewardPointItem { companion object { val type = obj("RewardPointItem") } }
class ShopCategoryListV2 { companion object { val type = obj("ShopCategoryListV2") } }
class ShopECouponList { companion object { val type = obj("ShopECouponList") } }
class ShopIntroduction { companion object { val type = obj("ShopIntroduction") } }

/**
 * Besides its type, the companion holds the shopId argument of this type's referrerTitle field.
 */
class RefereeModule {
    companion object {
        val type = obj("RefereeModule")
        /**
         * Named __field_argument, so each definition is tied to the field that takes it.
         */
        val __referrerTitle_shopId = arg("shopId")
    }
}

/**
 * The root query type. Each __field_argument value defines one argument of a top-level field; for
 * example, cmsSidebarInfo takes device, pageName and shopId.
 */
class Query {
    companion object {
        val type = obj("Query")
        val __shopECouponList_shopId = arg("shopId")
        val __couponList_shopId = arg("shopId")
        val __couponList_type = arg("type")
        val __shopIntroduction_shopId = arg("shopId")
        val __cmsSidebarInfo_device = arg("device")
        val __cmsSidebarInfo_pageName = arg("pageName")
        val __cmsSidebarInfo_shopId = arg("shopId")
        val __activityList_shopId = arg("shopId")
        /**
         * shopCategoryListV2 takes five arguments, the most of any field here.
         */
        val __shopCategoryListV2_isMultiLayer = arg("isMultiLayer")
        val __shopCategoryListV2_level = arg("level")
        val __shopCategoryListV2_locationId = arg("locationId")
        val __shopCategoryListV2_serviceType = arg("serviceType")
        val __shopCategoryListV2_shopId = arg("shopId")
        val __rewardPointList_shopId = arg("shopId")
        /**
         * remoteConfig takes device and shopId, the same pair of names as cmsSidebarInfo, but it
         * has its own definitions.
         */
        val __remoteConfig_device = arg("device")
        val __remoteConfig_shopId = arg("shopId")
    }
}
